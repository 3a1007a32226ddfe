// Stand-in for the ad network SDK (the real ad service can't be had here).
// TTAdSdk keeps the config from init and hands out the single TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {}

    public static void init(Context context, TTAdConfig config) { TTAdSdk.config = config; }

    public static TTAdManager getAdManager() { return MANAGER; }
}
