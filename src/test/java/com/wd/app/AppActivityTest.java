/*
 * Drives AppActivity through UnityTestBase, which launches one activity per test and captures
 * standard output, and checks it against that output and the app's static singletons. Launch must
 * put a focused UnityPlayer first in the content view and register the Utils, picker and
 * permission singletons. A second live AppActivity must finish without replacing them, while one
 * built after the first is destroyed starts afresh. Lifecycle, memory, focus and input calls are
 * checked by the UnityPlayer lines they print, and callbacks by UnitySendMessage lines.
 */
package com.wd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.wd.base.LibraryAndroidUnity;
import com.wd.base.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends UnityTestBase {
    @Test
    public void launchShowsThePlayerAndStartsTheTools() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(0).hasFocus());
        assertTrue(Utils.getInstance() instanceof AppUtils);
        assertSame(activity, Utils.activityObj);
        assertSame(activity, AppActivity.shared());
        assertTrue(PickImageTool.getInstance() != null && PermissionTool.getInstance() != null);
    }

    @Test
    public void secondLiveActivityFinishesAndStartsNothing() {
        Utils utils = Utils.getInstance();
        PickImageTool picker = PickImageTool.getInstance();
        PermissionTool permissions = PermissionTool.getInstance();
        // Built while the base class's activity is still live, so this one is the duplicate; the
        // singletons captured above must come through unchanged.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(second.get().isFinishing());
        assertSame(utils, Utils.getInstance());
        assertSame(picker, PickImageTool.getInstance());
        assertSame(permissions, PermissionTool.getInstance());
        assertSame(activity, AppActivity.shared());
        // The base teardown destroys only controller, so the duplicate is destroyed here.
        second.destroy();
    }

    @Test
    public void newActivityAfterTheFirstIsGoneStartsAgain() {
        Utils utils = Utils.getInstance();
        // Destroying the first activity before building the next is what lets the new one run its
        // full startup.
        controller.pause().stop().destroy();
        // Reassigned so the base teardown destroys this activity rather than the one already gone.
        controller = Robolectric.buildActivity(AppActivity.class).setup();

        assertFalse(controller.get().isFinishing());
        assertNotSame(utils, Utils.getInstance());
        assertSame(controller.get(), AppActivity.shared());
    }

    @Test
    public void lifecycleMemoryConfigurationFocusAndInputReachThePlayer() {
        // setup() already started and resumed the activity; pausing and stopping here adds the
        // remaining two lifecycle lines checked below.
        controller.pause().stop();
        activity.onLowMemory();
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(true);
        String lines = printed();
        for (String call : new String[] {"start", "resume", "pause", "stop", "lowMemory",
                "configurationChanged", "windowFocusChanged true"}) {
            assertTrue(call, lines.contains("UnityPlayer." + call + "\n"));
        }

        long now = SystemClock.uptimeMillis();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // A multiple-character key event carrying "abc", checked alongside the plain key-down so
        // both kinds reach the player.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "abc", 0, 0)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts occurrences:
        // four events give five pieces and so 4.
        assertEquals(4, printed().split("UnityPlayer.injectEvent", -1).length - 1);
    }

    @Test
    public void onlyTrimLevel15IsLowMemory() {
        activity.onTrimMemory(10);
        assertFalse(printed().contains("UnityPlayer.lowMemory"));
        activity.onTrimMemory(15);
        assertTrue(printed().contains("UnityPlayer.lowMemory"));
    }

    @Test
    public void callbacksReachUnityAndAppStatesMapToTheirMethods() {
        // unityCallback joins its name and code with "#$#", so ("shop", 42) reaches
        // Native_Callback as "shop#$#42".
        activity.unityCallback("shop", 42);
        LibraryAndroidUnity.android_call_unity("ignored", Utils._UNITY_ACTION_VOID_APP_ENTER_BACKGROUND);
        LibraryAndroidUnity.android_call_unity("ignored", Utils._UNITY_ACTION_VOID_APP_ENTER_FOREGROUND);

        assertTrue(unityHeard("Native_Callback", "shop#$#42"));
        assertTrue(unityHeard("ApplicationDidEnterBackground", ""));
        assertTrue(unityHeard("ApplicationWillEnterForeground", ""));
        // The two app-state actions reach their own methods only; no printed message contains
        // "#$#-100".
        assertFalse(printed().contains("#$#-100"));
    }

    @Test
    public void toastShowsTheTextLongInTheCentre() {
        callVoid(AppUtils.ACTION_VOID_SHOW_TOAST, "Saved");

        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.CENTER, toast.getGravity());
    }
}
