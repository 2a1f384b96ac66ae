/*
 * Hosts the Unity player and gives the other tools a static handle to the running activity, along
 * with location and image-picker plumbing. Unity-facing calls ask for location permission with
 * localized texts, and EasyPermissions sends the system result back into onPermissionsGranted or
 * onPermissionsDenied, which report to Unity under ACTION_BACK_LOCATION. Activity results reach
 * PickImageTool only while its overlay is shown. shared() is null until an onCreate finds a
 * player, so the tools must not be called before that.
 */
package com.wd.app;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.wd.base.BaseActivity;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AppActivity extends BaseActivity<AppUtils> implements EasyPermissions.PermissionCallbacks {

    /**
     * Set in onCreate and read by shared(), LocationTool and PickImageTool; a later activity that
     * has a player replaces it.
     */
    private static AppActivity mainActivity;
    private FusedLocationProviderClient fusedLocationClient;
    private JSONObject permissionTexts = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A duplicate that finished itself has no player, and shared() stays the live activity.
        if (mUnityPlayer == null) {
            return;
        }
        mainActivity = this;

        // Created only for the activity that owns the player; LocationTool uses it when neither
        // provider has a cached fix.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    protected AppUtils getUtilsInstance() {
        return new AppUtils();
    }

    @Override
    protected void initSdk(AppUtils utils) {
        // PickImageTool.onCreate makes the new object the one getInstance() returns and keeps this
        // activity for launching and results.
        new PickImageTool().onCreate(this);
        new PermissionTool().onCreate(this);
    }

    public static AppActivity shared() {
        return mainActivity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code arrives here, but results are passed on only while the picker overlay
        // is attached, so a result that arrives after cancel is dropped.
        if (PickImageTool.getInstance() != null && PickImageTool.getInstance().is_pick) {
            PickImageTool.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public FusedLocationProviderClient getLocationClient() {
        return fusedLocationClient;
    }
    
    /**
     * Built on the shared activity rather than this one, centered, with the long duration.
     */
    public void ShowTips(String msg) {
        Toast toast = Toast.makeText(mainActivity, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    public void requestLocationPermissions(String str){
        try {
            // permissionTexts is kept because onPermissionsDenied later reads the denied_* texts
            // from it. If parsing throws, the field keeps its previous value and no request is
            // made.
            permissionTexts = new JSONObject(str);
            String[] perms = { Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
            // 0x11 is the request code, coarse and fine are asked together, and "desc" is the
            // rationale text.
            EasyPermissions.requestPermissions(mainActivity, permissionTexts.getString("desc"), 0x11, perms);
            Log.d("定位", "开始获取定位权限");
        } catch (Exception e) {
            Log.d("定位", "定位，获取权限多语言解析失败");
        }
    }
    
    public boolean CheckLocationPermission() {
        String[] perms = { Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
        // True only when both coarse and fine are held; holding just one gives false.
        if (EasyPermissions.hasPermissions(mainActivity, perms)) {
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // "2" means granted.
        mainActivity.unityCallback("2", AppUtils.ACTION_BACK_LOCATION);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanently denied permission gets the settings dialog with the denied_* texts and
        // sends no Unity callback; any other denial sends "1" to Unity.
        if (EasyPermissions.somePermissionPermanentlyDenied(mainActivity, perms)) {
            try {
                new AppSettingsDialog.Builder(mainActivity)
                    .setTitle(permissionTexts.getString("denied_text"))
                    .setRationale(permissionTexts.getString("denied_desc"))
                    .setPositiveButton(permissionTexts.getString("denied_ok"))
                    .setNegativeButton(permissionTexts.getString("denied_no"))
                    .build()
                    .show();
                Log.d("定位", "定位，拒绝获取权限，再次开始请求");
            } catch (Exception e) {
                Log.d("定位", "定位，获取权限多语言解析失败");
            }
        }
        else {
            Log.d("定位", "定位，已经拒绝");
            mainActivity.unityCallback("1", AppUtils.ACTION_BACK_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
