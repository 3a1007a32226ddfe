// Stand-in for the map SDK's Marker (the real native renderer can't run here):
// a handle on a marker's icon view in the MapView; remove() takes the view away.
package com.amap.api.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
    private final LatLng position;
    private final View view;

    public Marker(LatLng position, View view) { this.position = position; this.view = view; }

    public LatLng getPosition() { return position; }

    public void remove() {
        if (view.getParent() instanceof ViewGroup parent) {
            parent.removeView(view);
        }
    }
}
