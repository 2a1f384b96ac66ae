/*
 * Routes numeric action codes from Unity to native features. Actions with no answer arrive as
 * Messages whose argument sits in the "param" bundle entry, while queries arrive through
 * onHandleRetStringMessage and answer with a string at once. Results that come later, such as
 * picked images, permission outcomes and fused locations, are sent back under the BACK codes by
 * PickImageTool, AppActivity and LocationTool rather than from here.
 */
package com.wd.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wd.base.Utils;

public class AppUtils extends Utils implements Handler.Callback  {
    /**
     * VOID codes are handled in onHandleMessage, RET codes in onHandleRetStringMessage, and BACK
     * codes only label callbacks sent to Unity.
     */
    public static final int ACTION_VOID_IMG_PICKER = 10001;         // 无返回的图片选取
    public static final int ACTION_BACK_IMG_PICKER = 10002;         // 回调的图片选取
    public static final int ACTION_RET_CHECK_NOTIFICATION = 10003;  // 检查通知权限
    public static final int ACTION_VOID_OPEN_NOTIFICATION = 10004;  // 打开通知权限设置
    public static final int ACTION_RET_CHECK_LOCATION = 10005;  // 检查定位权限
    public static final int ACTION_VOID_OPEN_LOCATION = 10006;  // 打开定位权限设置
    public static final int ACTION_RET_GET_LOCATION = 10007;    // 检查gps定位
    public static final int ACTION_BACK_LOCATION = 10008;    // 返回权限成功/取消
    public static final int ACTION_VOID_SHOW_TOAST = 10009;  // 显示toast
    public static final int ACTION_BACK_LOCATION_GET = 10010;    // 新方式，返回gps
    
    @Override
    protected void onActivityStart() {

    }

    @Override
    protected void onActivityResume() {

    }

    @Override
    protected void onActivityPause() {

    }

    @Override
    protected void onActivityStop() {

    }

    @Override
    protected void onActivityCreate() {

    }

    @Override
    protected void onActivityDestory() {

    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        boolean ret = true;
        int what = msg.what;
        // getString gives null when the message has no param entry.
        String param = msg.getData().getString("param");
        switch (what) {
            case ACTION_VOID_IMG_PICKER:
                startPickImage(param);
                break;
            case ACTION_VOID_OPEN_NOTIFICATION:
                gotoNotificationSetting();
                break;
            case ACTION_VOID_OPEN_LOCATION:
                gotoLocationSetting(param);
                break;
            case ACTION_VOID_SHOW_TOAST:
                ShowToast(param);
                break;
            default:
                // Every code without a case here, including the RET and BACK codes, reports false.
                ret = false;
                break;
        }

        return ret;
    }
    
    private void ShowToast(String msg) {
        AppActivity.shared().ShowTips(msg);
    }

    @Override
    protected String onHandleRetStringMessage(int what, String param) {
        // Codes not listed below answer null, so Utils' built-in answers are reached.
        String str = null;
        switch (what) {
            case ACTION_RET_CHECK_NOTIFICATION:
                // "Y" or "N"; also "N" when PermissionTool has not been registered yet.
                str = checkNotification();
                break;
            case ACTION_RET_CHECK_LOCATION:
                str = checkLocation();
                break;
            case ACTION_RET_GET_LOCATION: //不经过弹窗，静默获取一次定位
                // May answer "Limit", an address JSON, an empty string, or "wait_fused_location"
                // followed later by a 10010 callback.
                str = LocationTool.getGPSLocation();
                break;
        }

        return str;
    }

    private String checkNotification() {
        if (PermissionTool.getInstance() != null && PermissionTool.getInstance().checkNotificationPermission()) {
            return "Y";
        }
        return "N";
    }

    private void gotoNotificationSetting() {
        if (PermissionTool.getInstance() != null) {
            PermissionTool.getInstance().gotoNotificationSetting();
        }
    }
    
    private String checkLocation() {
        if (PermissionTool.getInstance() != null && PermissionTool.getInstance().checkLocationPermission()) {
            return "Y";
        }
        return "N";
    }

    private void gotoLocationSetting(String param) {
        if (PermissionTool.getInstance() != null) {
            // param is the JSON of localized permission texts; the PermissionTool check only gates
            // the call, and the request itself goes through AppActivity.
            AppActivity.shared().requestLocationPermissions(param);
        }
    }

    private void startPickImage(final String param) {
        Log.d("图片", "选取图片");
        // Posted to the UI thread because startPicture inflates views and attaches them to the
        // activity.
        AppActivity.shared().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PickImageTool.getInstance() != null) {
                    PickImageTool.getInstance().startPicture(param);
                }
            }
        });
    }
}
