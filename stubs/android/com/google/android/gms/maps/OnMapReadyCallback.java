// Stand-in for Google's OnMapReadyCallback (Play services maps): called by the SupportMapFragment
// stand-in with its GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
