/*
 * Loads and shows one ByteDance interstitial express ad over the given activity. show requests a
 * single ad. onNativeExpressAdLoad destroys any ad from an earlier show, wires this object as
 * listener and renders the first result. onRenderSuccess then displays it, so one show call drives
 * the whole chain through SDK callbacks. The show time is stored in MMKV only from onAdShow, and
 * each step stops once the activity reference is empty.
 */
package com.ixbenex.lovers.ad

import android.app.Activity
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.github.lorsavan.util.Logger
import com.github.lorsavan.util.UiUtils
import com.tencent.mmkv.MMKV
import com.ixbenex.lovers.router.Account
import com.ixbenex.lovers.router.AdProvider
import com.ixbenex.lovers.router.InterstitialAd

class ByteDanceInterstitialAd(
    account: Account,
    private val provider: AdProviderImpl,
    activity: Activity,
) : InterstitialAd(account, activity), TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.AdInteractionListener, TTAdDislike.DislikeInteractionCallback {
    private var nativeAd: TTNativeExpressAd? = null
    private val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)

    init {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun canShow(): Boolean {
        return provider.isAdAvailable()
    }

    override fun getIntervalMillis(): Long {
        // Uses the configured interstitialInterval, or 1000 * 60 * 30 = 1800000 ms (30 minutes)
        // when it is absent.
        return provider.getAdConfig()?.interstitialInterval?.toLong() ?: (1000L * 60 * 30)
    }

    override fun release() {
        nativeAd?.run {
            destroy()
        }
    }

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }

    override fun show() {
        // Width is 84% of the screen converted to dp, and height is 1.5 times that. If the width
        // comes out at 300 dp, the slot asks for 300 by 450.
        val width = UiUtils.px2dp(UiUtils.getDisplayScreenWidth() * 0.84f)
        val adSlot = AdSlot.Builder()
            .setCodeId(getAccount().interstitialCodeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(width, 3 * width / 2)
            .build()
        adNative.loadInteractionExpressAd(adSlot, this)
    }

    override fun onAdClicked(view: View?, type: Int) {
        // Clearing the activity reference makes the activity checks in the load and render
        // callbacks return early for this instance from then on.
        getActivityRef().clear()
        getListener()?.onClick()
    }

    override fun onAdDismiss() {
        getListener()?.onDismiss()
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceInstlAd onAdShow")
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS, System.currentTimeMillis())
        getListener()?.onShow()
    }

    override fun onCancel() {
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceInstlAd onError: $code, $message")
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        Logger.d("AdDebug", "ByteDanceInstlAd onNativeExpressAdLoad, size: ${ads?.size}")
        if (ads.isNullOrEmpty()) {
            return
        }

        if (getActivityRef().get() == null) {
            return
        }

        // Only the first ad is used, which matches setAdCount(1). An ad from an earlier show is
        // destroyed first.
        nativeAd?.destroy()
        nativeAd = ads[0].apply {
            setExpressInteractionListener(this@ByteDanceInterstitialAd)
            setDislikeCallback(getActivityRef().get()!!, this@ByteDanceInterstitialAd)
            render()
        }
    }

    override fun onRenderFail(view: View?, message: String?, code: Int) {
        // A failed render only logs; nothing is shown and no listener is told.
        Logger.d("AdDebug", "ByteDanceInstlAd onError: $message, $code")
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Logger.d("AdDebug", "ByteDanceInstlAd onRenderSuccess")
        if (getActivityRef().get() == null) {
            return
        }

        // nativeAd is set in onNativeExpressAdLoad before render() is called, so it is non-null
        // when a render succeeds.
        nativeAd!!.showInteractionExpressAd(getActivityRef().get()!!)
    }

    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
        Logger.d("AdDebug", "ByteDanceInstlAd onSelected, position = $position, value = $value")
    }

    override fun onShow() {
    }
}
