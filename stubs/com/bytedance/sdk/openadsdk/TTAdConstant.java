// Stand-in for the ad network SDK (the real ad service can't be had here).
// TTAdConstant holds the scene enum passed to TTRewardVideoAd.showRewardVideoAd.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    private TTAdConstant() {}

    public enum RitScenes { CUSTOMIZE_SCENES }
}
