/*
 * Wraps permission queries and the notification-settings jump around one activity that onCreate
 * registers as the shared instance; the notification check and the settings intent use that
 * activity, while the location check defers to AppActivity.shared().
 */
package com.wd.app;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.wd.base.BaseActivity;

/**
 * Answers the notification and location permission checks and opens this app's notification
 * settings screen.
 */
public class PermissionTool {
    private static PermissionTool singleInstance;
    private BaseActivity mActivity = null;

    /**
     * Returns null until some instance's onCreate has run; the most recent onCreate caller is the
     * one returned.
     */
    public static PermissionTool getInstance() {
        return singleInstance;
    }

    /**
     * Must run before either notification method, since both dereference mActivity.
     */
    public void onCreate(BaseActivity activity) {
        singleInstance = this;
        this.mActivity = activity;
    }

    public boolean checkNotificationPermission() {
        return NotificationManagerCompat.from(mActivity).areNotificationsEnabled();
    }

    public void gotoNotificationSetting() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
        mActivity.startActivity(intent);
    }

    public boolean checkLocationPermission() {
        return AppActivity.shared().CheckLocationPermission();
    }
}
