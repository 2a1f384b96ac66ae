/*
 * Lets Utils reach its host activity and send event callbacks to Unity.
 */
package com.wd.base;

import android.app.Activity;

public interface UtilsInterface {
    void unityCallback(String target, int eventID);
    Activity getActivity();
}
