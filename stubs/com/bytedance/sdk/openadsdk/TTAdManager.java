// Stand-in for the ad network SDK (the real ad service can't be had here).
// TTAdManager creates TTAdNative loaders; asking for permissions does nothing.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {}

    public TTAdNative createAdNative(Context context) { return new TTAdNative(context); }

    public void requestPermissionIfNecessary(Context context) {}
}
