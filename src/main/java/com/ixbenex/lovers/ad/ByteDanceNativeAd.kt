/*
 * Loads one express-template native ad from the ByteDance SDK and places its rendered view in the
 * given container. loadAd sends a one-ad request with this object as the load listener.
 * onNativeExpressAdLoad keeps the first ad, registers this object for dislike and interaction
 * events, and starts rendering. onRenderSuccess then swaps the view into the container, records
 * the show time and reports the ad as loaded. An empty result, a load error and a render failure
 * all report onAdFailed, and choosing a dislike option reports onAdClosed.
 */
package com.ixbenex.lovers.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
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
import com.ixbenex.lovers.router.NativeAd

class ByteDanceNativeAd(
    account: Account,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    adSize: Int,
) : NativeAd(account, activity, container, adSize),
    TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.AdInteractionListener,
    TTAdDislike.DislikeInteractionCallback {

    /**
     * Null until onNativeExpressAdLoad stores the first ad, so release does nothing before a
     * successful load.
     */
    private var mTTNativeExpressAd: TTNativeExpressAd? = null
    /**
     * Created once at construction from the activity and reused for every loadAd call.
     */
    private val mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)

    init {
        // Runs at construction, so any SDK permission prompt comes before the first load.
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun canShow(): Boolean {
        return adProvider.isAdAvailable()
    }

    override fun getIntervalMillis(): Long {
        // If the config or its nativeAdInterval is missing, the interval is 0.
        return adProvider.getAdConfig()?.nativeAdInterval?.toLong() ?: 0
    }

    override fun release() {
        mTTNativeExpressAd?.destroy()
    }

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }

    override fun loadAd() {
        // The requested height is the ad size / 1.78; for example, an ad size of 356 asks for a
        // height of 200.
        val adSlot = AdSlot.Builder()
            .setCodeId(getAccount().nativeCodeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(
                UiUtils.px2dp(getAdSize()).toFloat(),
                getAdSize().toFloat() / 1.78f
            )
            .build()
        // Results come back through onNativeExpressAdLoad or onError on this same object.
        mTTAdNative.loadNativeExpressAd(adSlot, this)
    }

    override fun onAdClicked(view: View?, type: Int) {
        getNativeListener()?.onAdClicked()
        getListener()?.onClick()
    }

    override fun onAdDismiss() {
        getListener()?.onDismiss()
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceNativeAd onAdShow: $$type")
        getListener()?.onShow()
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        // A null or empty list counts as a failed load.
        if (ads.isNullOrEmpty()) {
            getNativeListener()?.onAdFailed()
            return
        }
        // If the activity is gone, the ad is neither kept nor rendered, and no listener is
        // notified.
        if (getActivityRef().get() == null) {
            return
        }
        // Only the first ad is used, which matches the count of 1 set in loadAd.
        mTTNativeExpressAd = ads[0].also {
            it.setDislikeCallback(getActivityRef().get()!!, this)
            it.setExpressInteractionListener(this)
            //调用render后开始渲染广告
            it.render()
        }
    }

    override fun onCancel() {

    }

    override fun onShow() {
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceNativeAd onError: $code, $message")
        getNativeListener()?.onAdFailed()
    }

    override fun onRenderFail(view: View?, message: String?, code: Int) {
        getNativeListener()?.onAdFailed()
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Logger.d("AdDebug", "ByteDanceNativeAd onRenderSuccess")
        // Clears earlier children so that the container holds only the newly rendered ad view.
        if (getContainer().childCount > 0) {
            getContainer().removeAllViews()
        }
        getContainer().addView(view)
        // Records the time of this show under the key shared through AdProvider.
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS, System.currentTimeMillis())
        getNativeListener()?.onAdLoaded()
    }

    /**
     * A dislike choice only reports onAdClosed; the ad view stays in the container here.
     */
    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
        Logger.d("AdDebug", "ByteDanceNativeAd onSelected, position = $position, value = $value")
        getNativeListener()?.onAdClosed()
    }

}
