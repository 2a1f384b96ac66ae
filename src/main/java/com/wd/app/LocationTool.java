/*
 * Turns the device's position into a JSON address string for Unity. getGPSLocation requires both
 * location permissions, then tries the last GPS fix and then the last network fix; a fix found is
 * reverse-geocoded by getAddress and returned at once. With no fix it asks the fused client on the
 * shared activity and returns "wait_fused_location", and the address comes later through
 * unityCallback under ACTION_BACK_LOCATION_GET. It depends on AppActivity.shared() being set and
 * caches the system location manager from its first use.
 */
package com.wd.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import org.json.JSONObject;

public class LocationTool {
    public static String TAG = "[Android_Location]";
    private static LocationManager locationManager; 
    
    /**
     * Looked up once, from the activity current at the first call, and reused afterwards.
     */
    private static LocationManager manager() {
        if (locationManager == null) {
            locationManager = (LocationManager) AppActivity.shared().getSystemService(Context.LOCATION_SERVICE);
        }
            
        return locationManager;
    }


    /**
     * Returns "Limit" without permission, a JSON address or "" when a cached fix exists, or
     * "wait_fused_location" when the answer will arrive asynchronously.
     */
    public static String getGPSLocation() {
        if (AppActivity.shared().CheckLocationPermission()) {
            // Check Permissions Now
            if (ActivityCompat.checkSelfPermission(AppActivity.shared(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(AppActivity.shared(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("定位", "没有定位权限，停止定位");
                return "Limit";
            }
            // Only cached fixes are read and no new location request is made, so either provider
            // may give null.
            Location loc = manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) {
                loc = manager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (loc != null) {
                return getAddress(loc);
            } 
            else {
                // The fused task's listener is tied to the shared activity, so it is dropped if
                // that activity stops before the task succeeds.
                Log.d("定位", "定位失败，启用测试代码");
                
                // 在这里求取地址给unity
                AppActivity.shared().getLocationClient().getLastLocation()
                    .addOnSuccessListener(AppActivity.shared(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                String address = getAddress(location);
                                Log.d("定位", "测试定位成功：" + location.toString());
                                // The address may itself be "" if geocoding finds nothing.
                                AppActivity.shared().unityCallback(address, AppUtils.ACTION_BACK_LOCATION_GET);
                            }
                            else {
                                // An empty string tells Unity that no location was found.
                                AppActivity.shared().unityCallback("", AppUtils.ACTION_BACK_LOCATION_GET);
                            }
                        }
                    });
                
                return "wait_fused_location";
            }
        }
        else {
            return "Limit";
        }
    }
    
    /**
     * Takes the first of up to five reverse-geocoding results and copies each non-null, non-empty
     * field under a fixed key, leaving missing fields out. A result with only locality and country
     * set gives {"locality":"…","country":"…"}, and one with no fields gives {}. A null location,
     * a geocoder exception or an empty result returns "".
     */
    public static String getAddress(Location location) {
        if (location != null) {
            Geocoder g = new Geocoder(AppActivity.shared());
            List<Address> list=null;
            try {
                // A blocking call on the caller's thread; if it throws, list stays null.
                list = g.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
                System.out.println(""+list.size());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (list != null && list.size() > 0) {
                JSONObject data = new JSONObject();
                try {
                    if (list.get(0).getFeatureName() != null && !list.get(0).getFeatureName().isEmpty()) {
                        data.put("name", list.get(0).getFeatureName());
                    }
                    if (list.get(0).getThoroughfare() != null && !list.get(0).getThoroughfare().isEmpty()) {
                        data.put("thoroughfare", list.get(0).getThoroughfare());
                    }
                    if (list.get(0).getSubThoroughfare() != null && !list.get(0).getSubThoroughfare().isEmpty()) {
                        data.put("subThoroughfare", list.get(0).getSubThoroughfare());
                    }                    
                    if (list.get(0).getLocality() != null && !list.get(0).getLocality().isEmpty()) {
                        data.put("locality", list.get(0).getLocality());
                    }
                    if (list.get(0).getSubLocality() != null && !list.get(0).getSubLocality().isEmpty()) {
                        data.put("subLocality", list.get(0).getSubLocality());
                    }
                    if (list.get(0).getAdminArea() != null && !list.get(0).getAdminArea().isEmpty()) {
                        data.put("administrativeArea", list.get(0).getAdminArea());
                    }
                    if (list.get(0).getSubAdminArea() != null && !list.get(0).getSubAdminArea().isEmpty()) {
                        data.put("subAdministrativeArea", list.get(0).getSubAdminArea());
                    }
                    if (list.get(0).getPostalCode() != null && !list.get(0).getPostalCode().isEmpty()) {
                        data.put("postalCode", list.get(0).getPostalCode());
                    }
                    if (list.get(0).getCountryCode() != null && !list.get(0).getCountryCode().isEmpty()) {
                        data.put("ISOcountryCode", list.get(0).getCountryCode());
                    }
                    if (list.get(0).getCountryName() != null && !list.get(0).getCountryName().isEmpty()) {
                        data.put("country", list.get(0).getCountryName());
                    }
                }
                catch (Throwable e) {
                    // A failed put keeps the fields added before it, and that partial object is
                    // still returned.
                    e.printStackTrace();
                }
                return data.toString();
            }
        }
        return "";
    }
}
