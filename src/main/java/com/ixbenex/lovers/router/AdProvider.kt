/*
 * Declares the router-provider contract for one ad platform. It is initialized with an
 * Application, an AdStatus and AdData, reports whether it is initialized, available and enabled,
 * and builds one ad object for each format (splash, banner, interstitial, reward video, native).
 * Any of these builders may return null. The companion holds the platform name strings and the
 * MMKV keys that store each format's last-show time for its interval check.
 */
package com.ixbenex.lovers.router

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.template.IProvider
import com.github.zalrefen.dialog.BaseDialog

interface AdProvider : IProvider {

    fun isAdAvailable(): Boolean
    fun setEnabled(enabled: Boolean)
    fun isEnabled(): Boolean


    interface AdStatus {
        fun isAvailable(): Boolean

        fun isTimeout(): Boolean

        fun isExpired(): Boolean

        fun getPlatformName(): String
    }

    fun getAdConfig(): AdConfig?

    fun initialize(application: Application, status: AdStatus, config: AdData)
    fun isInitialized(): Boolean
    fun destroy()

    fun createSplashAd(activity: Activity, container: ViewGroup, adSize: Int): SplashAd?
    fun createBannerAd(activity: Activity, container: ViewGroup): BannerAd?
    fun createInterstitialAd(activity: Activity): InterstitialAd?
    fun createRewardVideoAd(
        activity: Activity,
        loadDialog: BaseDialog<*>,
        listener: RewardVideoAd.RewardListener,
    ): RewardVideoAd?

    fun createNativeAd(activity: Activity, container: ViewGroup, adSize: Int): NativeAd?

    companion object {
        const val AD_PLATFORM_BYTEDANCE = "bytedance"
        const val AD_PLATFORM_TENCENT = "tencent"

        // Each key holds an epoch-millisecond timestamp, which the matching ad class reads to
        // decide whether its show interval has elapsed.
        const val MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS = "splash_ad_last_show_millis"
        const val MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS = "last_banner_ad_showing_millis"
        const val MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS = "interstitial_ad_last_show_millis"
        const val MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME = "last_play_video_ad_time"
        const val MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS = "native_ad_last_show_millis"
    }
}
