package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;

/**
 * Stand-in for the Unity engine's player, which no registry serves. It is a plain focusable view
 * and prints each call it gets, and each message meant for Unity, on standard output.
 */
public class UnityPlayer extends View {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
    }

    private static boolean log(String call) {
        System.out.println("UnityPlayer." + call);
        return true;
    }

    public void destroy() {
        log("destroy");
    }

    public void pause() {
        log("pause");
    }

    public void resume() {
        log("resume");
    }

    public void start() {
        log("start");
    }

    public void stop() {
        log("stop");
    }

    public void lowMemory() {
        log("lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        log("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        log("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        return log("injectEvent " + event);
    }
}
