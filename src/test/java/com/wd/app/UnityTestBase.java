package com.wd.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.wd.base.LibraryAndroidUnity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches AppActivity as Android does and plays Unity's part: actions go in through
 * LibraryAndroidUnity, and what Unity hears is what the stand-in UnityPlayer prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void launch() {
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void finish() {
        // A live activity left behind would make the next test's AppActivity finish as a duplicate.
        controller.pause().stop().destroy();
        System.setOut(stdout);
    }

    protected String printed() {
        return printed.toString();
    }

    protected boolean unityHeard(String method, String message) {
        return printed().contains("UnitySendMessage UnityAndroidExt " + method + " " + message + "\n");
    }

    protected static String retstr(int eventID, String param) {
        return LibraryAndroidUnity.call_retstr_action(eventID, param);
    }

    protected static void callVoid(int eventID, String param) {
        LibraryAndroidUnity.call_void_action(eventID, param);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
