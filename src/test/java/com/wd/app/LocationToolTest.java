/*
 * Checks the location answer Unity gets through ACTION_RET_GET_LOCATION, using Robolectric's
 * LocationManager for last fixes and a Geocoder shadow backed by a static address list. Without
 * both location permissions the answer is "Limit". With them, a GPS or network last fix is
 * geocoded at once into JSON; with neither, the call answers "wait_fused_location" and later sends
 * the fused client's result to Native_Callback.
 */
package com.wd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registers the Geocoder shadow for every test in this class.
 */
@Config(shadows = LocationToolTest.ShadowAddressBook.class)
public class LocationToolTest extends UnityTestBase {
    /** Robolectric's Geocoder keeps its addresses per instance; LocationTool makes a new one each time. */
    @Implements(Geocoder.class)
    public static class ShadowAddressBook {
        /**
         * Static so every Geocoder instance sees the same entries; it outlives a single test, so
         * tests clear it before adding addresses.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> near = new ArrayList<>();
            for (Address address : addresses) {
                if (address.getLatitude() == latitude && address.getLongitude() == longitude) {
                    near.add(address);
                }
            }
            return near;
        }
    }

    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static void address(double latitude, double longitude, String locality, String country) {
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setLocality(locality);
        address.setCountryCode(country);
        address.setFeatureName("");
        ShadowAddressBook.addresses.add(address);
    }

    @Test
    public void withoutPermissionTheAnswerIsLimit() {
        assertEquals("Limit", retstr(AppUtils.ACTION_RET_GET_LOCATION, ""));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location alone still answers "Limit", so coarse is required as well.
        assertEquals("Limit", retstr(AppUtils.ACTION_RET_GET_LOCATION, ""));
    }

    @Test
    public void lastFixIsGeocodedElseTheFusedFixComesLater() throws Exception {
        ShadowAddressBook.addresses.clear();
        address(48.85, 2.35, "Paris", "FR");
        address(35.68, 139.69, "Tokyo", "JP");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // No fix anywhere: the fused client answers "" later.
        assertEquals("wait_fused_location", retstr(AppUtils.ACTION_RET_GET_LOCATION, ""));
        // Idling the main looper lets the deferred answer run before the output is checked; with
        // no fused fix the payload before "#$#10010" is empty.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(unityHeard("Native_Callback", "#$#10010"));

        shadowOf(manager).setLastKnownLocation(LocationManager.FUSED_PROVIDER, fix(LocationManager.FUSED_PROVIDER, 35.68, 139.69));
        // A fused fix alone still defers; the deferred answer is then the geocoded JSON for Tokyo.
        assertEquals("wait_fused_location", retstr(AppUtils.ACTION_RET_GET_LOCATION, ""));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(unityHeard("Native_Callback", "{\"locality\":\"Tokyo\",\"ISOcountryCode\":\"JP\"}#$#10010"));

        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 48.85, 2.35));
        JSONObject network = new JSONObject(retstr(AppUtils.ACTION_RET_GET_LOCATION, ""));
        assertEquals("Paris", network.getString("locality"));
        assertEquals("FR", network.getString("ISOcountryCode"));
        // Exactly the two keys locality and ISOcountryCode, with no others.
        assertEquals(2, network.length());

        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 35.68, 139.69));
        // The network fix at Paris is still set, so GPS wins over network when both exist.
        assertEquals("Tokyo", new JSONObject(retstr(AppUtils.ACTION_RET_GET_LOCATION, "")).getString("locality"));

        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 0, 0));
        // No address matches 0, 0, so the answer is empty rather than falling back to the network
        // fix.
        assertEquals("", retstr(AppUtils.ACTION_RET_GET_LOCATION, ""));
    }
}
