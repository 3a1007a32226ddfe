// Stand-in for the map SDK's MapView (the real native renderer can't run here):
// a plain FrameLayout with a light background that shows each marker's icon as a child view.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE4EFDC);
    }

    public AMap getMap() { return map; }
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeMarkers();
    }

    /** Puts each marker icon's bottom-centre on its position, projected around the camera target. */
    void placeMarkers() {
        double[] centre = project(map.getCameraTarget(), map.getCameraZoom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker marker) {
                double[] p = project(marker.getPosition(), map.getCameraZoom());
                child.setTranslationX((float) (getWidth() / 2.0 + p[0] - centre[0]) - child.getMeasuredWidth() / 2f);
                child.setTranslationY((float) (getHeight() / 2.0 + p[1] - centre[1]) - child.getMeasuredHeight());
            }
        }
    }

    /** Web-Mercator world pixel coordinates (256-px tiles, scale 2^zoom). */
    private static double[] project(LatLng latLng, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latLng.latitude))));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[] {(latLng.longitude + 180) / 360 * size, y * size};
    }
}
