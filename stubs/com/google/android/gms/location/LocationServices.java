package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stand-in for Google Play services' location API, whose client talks only to the Play services
 * app on a device. It hands out a client backed by the platform's fused provider.
 */
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
