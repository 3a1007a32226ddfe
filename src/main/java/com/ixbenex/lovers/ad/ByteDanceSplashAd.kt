/*
 * Loads a splash ad into the given container with a 5-second SDK timeout and closes the splash in
 * every ending case. loadAd requests the ad, and onSplashAdLoad adds the splash view and registers
 * this object for interaction events. onAdShow enables the provider, records the show time and
 * notifies the listener. Load errors, the timeout, a skip, the end of the countdown and a return
 * to the app after leaving it all call dismiss. mForceGoMain links onActivityStop to
 * onActivityResume: if the activity stops after a show was requested, the next resume dismisses
 * the splash.
 */
package com.ixbenex.lovers.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.github.lorsavan.util.Logger
import com.github.lorsavan.util.UiUtils
import com.tencent.mmkv.MMKV
import com.ixbenex.lovers.router.Account
import com.ixbenex.lovers.router.AdProvider
import com.ixbenex.lovers.router.SplashAd

class ByteDanceSplashAd(
    account: Account,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    adSize: Int,
) : SplashAd(
    account, activity, container, adSize
), TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {

    private val mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
    /**
     * Set only in onActivityStop and never cleared here, so every resume after it calls dismiss.
     */
    private var mForceGoMain = false

    init {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun release() {

    }

    override fun onActivityResume() {
        // mForceGoMain is set in onActivityStop once a show was requested, so on return the splash
        // is dismissed.
        if (mForceGoMain) {
            dismiss()
        }
        Logger.d("AdDebug", "ByteDanceSplashAd onActivityResume, mForceGoMain = $mForceGoMain")
    }

    override fun onActivityStop() {
        // A stop before any show request leaves the flag false, so resuming does not dismiss the
        // splash.
        if (requested) mForceGoMain = true
        Logger.d(
            "AdDebug",
            "ByteDanceSplashAd onActivityStop, showRequested = $requested, mForceGoMain = $mForceGoMain"
        )
    }

    override fun loadAd() {
        // With no live activity there is nothing to show, so the splash is dismissed before any
        // request is sent.
        if (getActivityRef().get() == null) {
            Logger.d("AdDebug", "ByteDanceSplashAd weakActivity == null")
            dismiss()
            return
        }

        val adSlot = AdSlot.Builder()
            .setCodeId(getAccount().splashCodeId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(UiUtils.px2dp(UiUtils.getDisplayScreenWidth()), UiUtils.px2dp(getAdSize()))
            .build()
        // If nothing loads within 5000 ms, the SDK calls onTimeout, which dismisses the splash.
        mTTAdNative.loadSplashAd(adSlot, this, 5000 /* 超时时间 */)
    }

    override fun getIntervalMillis(): Long {
        // If the config or its interval is missing, the interval is 120000 ms, which is 2 minutes.
        return adProvider.getAdConfig()?.splashAdInterval?.toLong() ?: 120000L
    }

    override fun onSplashAdLoad(ad: TTSplashAd?) {
        // A null ad is ignored; dismiss is not called for it.
        if (ad == null) return
        Logger.d(
            "AdDebug",
            "ByteDanceSplashAd onSplashAdLoad, ad = $ad, container = ${getContainer()}, type = ${ad.interactionType}"
        )
        getContainer().addView(ad.splashView)
        ad.setSplashInteractionListener(this)
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceSplashAd onError: $code, $message")
        dismiss()
    }

    override fun canShow(): Boolean {
        return adProvider.isAdAvailable()
    }

    override fun onTimeout() {
        Logger.d("AdDebug", "ByteDanceSplashAd onTimeout")
        dismiss()
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceSplashAd onAdShow")

        // Re-enables the provider once a splash has actually appeared.
        adProvider.setEnabled(true)
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS, System.currentTimeMillis())
        getListener()?.onShow()
    }

    override fun onAdClicked(view: View?, type: Int) {
        getListener()?.onClick()
    }

    override fun onAdSkip() {
        Logger.d("AdDebug", "ByteDanceSplashAd onAdSkip")
        // A skip dismisses the splash without onDismiss to the listener, unlike onAdTimeOver.
        dismiss()
    }

    override fun onAdTimeOver() {
        Logger.d("AdDebug", "ByteDanceSplashAd onAdTimeOver")
        dismiss()
        getListener()?.onDismiss()
    }

}
