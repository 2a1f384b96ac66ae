/*
 * Static entry points that Unity calls into, plus the single path back to Unity. The three call_
 * methods hand off to the static dispatch in Utils. android_call_unity turns an event ID into a
 * UnitySendMessage on a fixed game object name.
 */
package com.wd.base;

import com.unity3d.player.UnityPlayer;

public class LibraryAndroidUnity {
    private static final String unityTarget = "UnityAndroidExt";
    public static void call_void_action(final int eventID, final String eventPram) {
        Utils.CallVoidAction(eventID, eventPram);
    }
    public static String call_retstr_action(final int eventID, final String eventPram) {
        return Utils.CallRetstrAction(eventID, eventPram);
    }
    public static void call_callback_action(final int eventID, final String eventPram) {
        Utils.CallCallBackAction(eventID, eventPram);
    }
    /**
     * The background and foreground IDs map to dedicated Unity methods. Any other ID goes to
     * Native_Callback as target and ID joined by "#$#"; for example, target "Ads" with ID 7 gives
     * "Ads#$#7".
     */
    public static void android_call_unity(final String target, final int eventID) {        
        if (eventID == Utils._UNITY_ACTION_VOID_APP_ENTER_BACKGROUND) {
            UnityPlayer.UnitySendMessage(unityTarget, "ApplicationDidEnterBackground", "");
        }
        else if (eventID == Utils._UNITY_ACTION_VOID_APP_ENTER_FOREGROUND) {
            UnityPlayer.UnitySendMessage(unityTarget, "ApplicationWillEnterForeground", "");            
        }
        else {
            UnityPlayer.UnitySendMessage(unityTarget, "Native_Callback", target + "#$#" + eventID);
        }        
    }
}
