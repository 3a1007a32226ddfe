// Stand-in for the map SDK's BitmapDescriptor (the real native renderer can't run here): a drawable id.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) { this.resId = resId; }
    public int getResId() { return resId; }
}
