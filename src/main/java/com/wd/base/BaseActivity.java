/*
 * Binds a Utils subclass to the lifecycle of the Unity player host. onCreate builds it through
 * getUtilsInstance, starts it with this activity and then passes it to initSdk, and later
 * callbacks forward to it once it exists.
 */
package com.wd.base;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity<T extends Utils> extends UnityPlayerActivity implements UtilsInterface {
    private T utils = null;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null player means the parent finished this duplicate activity, so no Utils is made and
        // every later hook skips forwarding.
        if (mUnityPlayer == null) {
            return;
        }
        utils = getUtilsInstance();
        // start must run before initSdk, since it stores the activity and handler that the static
        // Utils helpers read.
        utils.start(this);
        initSdk(utils);
    }

    protected abstract T getUtilsInstance();
    protected abstract void initSdk(T utils);


    @Override
    protected void onStart() {
        super.onStart();
        if (utils != null) {
            utils.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Here, and in onPause, onStop and onDestroy, the Utils hook runs before super, so it sees
        // each change before the player does.
        if (utils != null) {
            utils.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (utils != null) {
            utils.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (utils != null) {
            utils.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (utils != null) {
            utils.onDestory();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void unityCallback(String target, int eventID) {
        LibraryAndroidUnity.android_call_unity(target, eventID);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
