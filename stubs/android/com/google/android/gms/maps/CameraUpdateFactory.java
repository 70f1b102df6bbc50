// Stand-in for Google's CameraUpdateFactory (Play services maps). newLatLngBounds shows exactly the
// given bounds inside a margin of padding pixels. newLatLngZoom shows a square around the point,
// 360 / 2^zoom degrees wide and high (about 1.2 km at zoom 15), with no margin.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        double half = 180 / Math.pow(2, zoom);
        return new CameraUpdate(new LatLngBounds(
                new LatLng(latLng.latitude - half, latLng.longitude - half),
                new LatLng(latLng.latitude + half, latLng.longitude + half)), 0);
    }
}
