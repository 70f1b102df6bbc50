// Stand-in for Google's GoogleMap (Play services maps): a handle on the SupportMapFragment
// stand-in's MapCanvasView, which keeps the markers and the camera and draws them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public final class GoogleMap {
    private final MapCanvasView view;

    GoogleMap(MapCanvasView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        view.addMarker(options);
        return new Marker(options);
    }

    public void moveCamera(CameraUpdate update) {
        view.setCamera(update.bounds, update.padding);
    }

    /** For tests: the markers added so far, in order. */
    public List<MarkerOptions> getMarkers() {
        return view.getMarkers();
    }

    /** For tests: the area the camera shows (the whole world until moveCamera is called). */
    public LatLngBounds getVisibleBounds() {
        return view.getVisibleBounds();
    }
}
