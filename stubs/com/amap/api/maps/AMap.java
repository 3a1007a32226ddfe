// Stand-in for the map SDK's AMap controller (the real native renderer can't run here):
// holds the camera target and zoom, and adds markers as ImageView children of the MapView.
package com.amap.api.maps;

import android.widget.FrameLayout;
import android.widget.ImageView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 10f;

    AMap(MapView view) { this.view = view; }

    public UiSettings getUiSettings() { return uiSettings; }
    public LatLng getCameraTarget() { return cameraTarget; }
    public float getCameraZoom() { return cameraZoom; }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            icon.setImageResource(options.getIcon().getResId());
        }
        Marker marker = new Marker(options.getPosition(), icon);
        icon.setTag(marker);
        int wrap = FrameLayout.LayoutParams.WRAP_CONTENT; // default params would be match_parent
        view.addView(icon, new FrameLayout.LayoutParams(wrap, wrap));
        view.placeMarkers();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        view.placeMarkers();
    }
}
