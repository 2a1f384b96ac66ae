/*
 * Checks the notification and location permission actions from Unity's side: the Y/N checks, the
 * notification settings intent, and the location request flow through onRequestPermissionsResult.
 * A grant or a plain denial answers Native_Callback with a code before "#$#10008". A denial with
 * no rationale shown opens the settings dialog holder instead, its texts taken from the JSON
 * passed in.
 */
package com.wd.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

public class PermissionsTest extends UnityTestBase {
    /**
     * Order matters: the request is compared with assertArrayEquals, coarse first then fine.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The JSON keys the location action reads; denied_text becomes the dialog title and
     * denied_desc its message, as the last dialog test shows.
     */
    private static final String TEXTS = "{\"desc\":\"Find shops near you\",\"denied_text\":\"Location is off\","
            + "\"denied_desc\":\"Turn it on in settings\",\"denied_ok\":\"Settings\",\"denied_no\":\"Later\"}";

    private void answerLocationRequest(int result) {
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Popped so that later getNextStartedActivity calls see only what the app starts after the
        // answer.
        shadowOf(activity).getNextStartedActivity(); // the system's request screen
        // Hands both permissions the same result under request code 0x11, then idles the main
        // looper so work the result posts has run before the assertions.
        activity.onRequestPermissionsResult(0x11, LOCATION, new int[] {result, result});
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void notificationPermissionFollowsTheSystemSetting() {
        // Robolectric leaves notifications enabled by default, hence "Y" before the setting is
        // turned off.
        assertEquals("Y", retstr(AppUtils.ACTION_RET_CHECK_NOTIFICATION, ""));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals("N", retstr(AppUtils.ACTION_RET_CHECK_NOTIFICATION, ""));
    }

    @Test
    public void notificationSettingsOpenForThisApp() {
        callVoid(AppUtils.ACTION_VOID_OPEN_NOTIFICATION, "");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void locationPermissionNeedsBothCoarseAndFine() {
        assertEquals("N", retstr(AppUtils.ACTION_RET_CHECK_LOCATION, ""));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("N", retstr(AppUtils.ACTION_RET_CHECK_LOCATION, ""));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("Y", retstr(AppUtils.ACTION_RET_CHECK_LOCATION, ""));
    }

    @Test
    public void grantedLocationRequestAnswers2() {
        callVoid(AppUtils.ACTION_VOID_OPEN_LOCATION, TEXTS);
        answerLocationRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(unityHeard("Native_Callback", "2#$#10008"));
    }

    @Test
    public void deniedLocationRequestAnswers1() {
        callVoid(AppUtils.ACTION_VOID_OPEN_LOCATION, TEXTS);
        for (String permission : LOCATION) {
            // With a rationale still allowed the denial is a plain one: code 1 is sent and no
            // settings screen is started.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answerLocationRequest(PackageManager.PERMISSION_DENIED);
        assertTrue(unityHeard("Native_Callback", "1#$#10008"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permanentlyDeniedLocationOpensTheSettingsDialogWithTheDeniedTexts() {
        callVoid(AppUtils.ACTION_VOID_OPEN_LOCATION, TEXTS);
        // No rationale was set, so the denial sends no 10008 answer and the settings dialog holder
        // activity starts instead.
        answerLocationRequest(PackageManager.PERMISSION_DENIED);
        assertFalse(printed().contains("#$#10008"));

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        // Building the holder from the captured intent is what shows the dialog, so its texts can
        // be read from its views.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Turn it on in settings", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Location is off", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void unreadableTextsMakeNoRequest() {
        callVoid(AppUtils.ACTION_VOID_OPEN_LOCATION, "not json");
        // Text that is not JSON stops the action before any permission request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
