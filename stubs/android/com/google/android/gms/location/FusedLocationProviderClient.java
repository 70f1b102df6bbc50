// Stand-in for Google's FusedLocationProviderClient (Play services): getLastLocation answers at
// once with the platform LocationManager's last known location (GPS, else network, else null).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** An already completed task; it fails with the SecurityException when permission is missing. */
    public Task<Location> getLastLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = lastKnown(lm, LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
            }
            return Tasks.forResult(location);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    private static Location lastKnown(LocationManager lm, String provider) {
        if (lm == null) {
            return null;
        }
        try {
            return lm.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
            return null; // no such provider on this device
        }
    }
}
