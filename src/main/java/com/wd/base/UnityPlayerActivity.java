/*
 * Hosts a UnityPlayer as the entire content of a title-less activity and forwards lifecycle,
 * memory, configuration, focus and input events to it. When the activity recorded in
 * UnityPlayer.currentActivity is still alive, a new instance finishes itself at creation and
 * leaves mUnityPlayer null. Every forwarding method checks for that null. Lifecycle hooks then do
 * nothing extra, and input handlers fall back to the default Activity handling.
 */
package com.wd.base;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    /**
     * Null when creation finished a duplicate instance; subclasses test it to tell whether the
     * player was created.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Keeps one live player: an earlier activity that still holds it and is neither finishing
        // nor destroyed makes this instance close instead.
        if (UnityPlayer.currentActivity != null && !UnityPlayer.currentActivity.isFinishing() && !UnityPlayer.currentActivity.isDestroyed()) {
            finish();
        } else {
            mUnityPlayer = new UnityPlayer(this);
            setContentView(mUnityPlayer);
            mUnityPlayer.requestFocus();
        }
    }

    /**
     * Only stores the new intent, so later getIntent calls return it.
     */
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    protected void onDestroy() {
        // The player is released before the Activity's own teardown runs.
        if (mUnityPlayer != null) {
            mUnityPlayer.destroy();
        }
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    protected void onStart() {
        super.onStart();
        if (mUnityPlayer != null) {
            mUnityPlayer.start();
        }
    }

    protected void onStop() {
        super.onStop();
        if (mUnityPlayer != null) {
            mUnityPlayer.stop();
        }
    }

    public void onLowMemory() {
        super.onLowMemory();
        if (mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical level is reported to the player as low memory; all other
        // levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL && mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(configuration);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only ACTION_MULTIPLE key events go to the player here. Down and up events reach it
        // through onKeyDown and onKeyUp via super.
        if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
            if (mUnityPlayer != null) {
                return mUnityPlayer.injectEvent(keyEvent);
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * With a player present, its injectEvent result is returned and the default Activity key
     * handling is skipped. onKeyDown below works the same way.
     */
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (mUnityPlayer != null) {
            return mUnityPlayer.injectEvent(keyEvent);
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (mUnityPlayer != null) {
            return mUnityPlayer.injectEvent(keyEvent);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Touch and generic motion events go wholly to the player when it exists; super handles them
     * only when there is no player.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (mUnityPlayer != null) {
            return mUnityPlayer.injectEvent(motionEvent);
        }
        return super.onTouchEvent(motionEvent);
    }

    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        if (mUnityPlayer != null) {
            return mUnityPlayer.injectEvent(motionEvent);
        }
        return super.onGenericMotionEvent(motionEvent);
    }
}
