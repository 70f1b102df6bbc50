// Part of the maps stand-in (no Google class of this name): the view of SupportMapFragment. It
// keeps the markers and the camera it is given and draws, on a plain light background, each
// marker inside the camera's area as a red dot with its title beside it (a flat projection of
// the camera's area onto the view, less the camera's padding).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapCanvasView extends View {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLngBounds camera = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
    private int padding;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapCanvasView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.rgb(0xED, 0x18, 0x00));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
    }

    void addMarker(MarkerOptions options) {
        markers.add(options);
        invalidate();
    }

    void setCamera(LatLngBounds bounds, int padding) {
        this.camera = bounds;
        this.padding = padding;
        invalidate();
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public LatLngBounds getVisibleBounds() {
        return camera;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        int pad = 2 * padding < Math.min(getWidth(), getHeight()) ? padding : 0;
        float left = pad;
        float top = pad;
        float width = getWidth() - 2 * pad;
        float height = getHeight() - 2 * pad;
        double latSpan = camera.northeast.latitude - camera.southwest.latitude;
        double lngSpan = camera.northeast.longitude - camera.southwest.longitude;
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (MarkerOptions marker : markers) {
            LatLng p = marker.getPosition();
            if (p == null || !camera.contains(p)) {
                continue;
            }
            float x = left + (float) (lngSpan > 0 ? (p.longitude - camera.southwest.longitude) / lngSpan * width : width / 2);
            float y = top + (float) (latSpan > 0 ? (camera.northeast.latitude - p.latitude) / latSpan * height : height / 2);
            canvas.drawCircle(x, y, radius, dotPaint);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + 1.5f * radius, y + textPaint.getTextSize() / 3, textPaint);
            }
        }
    }
}
