// Stand-in for the map SDK's BitmapDescriptorFactory (the real native renderer can't run here).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(resId); }
}
