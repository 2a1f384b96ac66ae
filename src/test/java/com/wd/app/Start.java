package com.wd.app;

import com.wd.base.LibraryAndroidUnity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (not one of the tests): launches AppActivity under Robolectric, the Android host, and
 * plays Unity's part by calling LibraryAndroidUnity for each line "void|callback|retstr ID [PARAM]"
 * of the file named by -Dcalls. It prints each returned string; the stand-in UnityPlayer prints
 * what Unity hears.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split(" ", 3);
            if (call.length < 2) {
                continue;
            }
            int eventID = Integer.parseInt(call[1]);
            String param = call.length > 2 ? call[2] : "";
            System.out.println("> " + line);
            if (call[0].equals("retstr")) {
                System.out.println(LibraryAndroidUnity.call_retstr_action(eventID, param));
            } else if (call[0].equals("void")) {
                LibraryAndroidUnity.call_void_action(eventID, param);
            } else {
                LibraryAndroidUnity.call_callback_action(eventID, param);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
