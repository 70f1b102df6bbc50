// Stand-in for Google's LocationServices (Play services): hands out a FusedLocationProviderClient
// that reads the platform LocationManager instead of talking to the Play services app.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
