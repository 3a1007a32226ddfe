/*
 * Shows one ByteDance express banner in the given container. showBanner destroys any previous ad,
 * empties the container and requests a single ad. onNativeExpressAdLoad takes the first result,
 * wires this object as its interaction and dislike listener, and renders it. onRenderSuccess then
 * puts the rendered view into the container and marks the banner ready. bannerReady is false from
 * each new request until a render succeeds, and onSelected empties the container again. The
 * current time is written to MMKV under the last-banner key both on render success and on show.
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
import com.ixbenex.lovers.router.BannerAd

class ByteDanceBannerAd(
    account: Account,
    private val provider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup
) : BannerAd(account, activity, container), TTAdNative.NativeExpressAdListener,
    TTAdDislike.DislikeInteractionCallback, TTNativeExpressAd.AdInteractionListener {
    private var bannerReady = false
    private var nativeAd: TTNativeExpressAd? = null
    private val adNative: TTAdNative = TTAdSdk.getAdManager().createAdNative(activity)

    init {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun canShow(): Boolean {
        return provider.isAdAvailable()
    }

    override fun getIntervalMillis(): Long {
        // Uses the configured bannerInterval as milliseconds, or 90000 ms (90 s) when the config
        // or the field is null.
        return provider.getAdConfig()?.bannerInterval?.toLong() ?: 90000L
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

    override fun showBanner() {
        // Nothing is requested once the activity reference holds no activity.
        if (getActivityRef().get() == null) {
            return
        }

        nativeAd?.run {
            destroy()
        }
        bannerReady = false
        getContainer().removeAllViews()

        // The slot keeps a 640:100 shape in dp using integer division: a 360 dp wide screen asks
        // for 360 by 36000 / 640 = 56 dp.
        val width = UiUtils.px2dp(UiUtils.getDisplayScreenWidth())
        val adSlot = AdSlot.Builder()
            .setCodeId(getAccount().bannerCodeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(width.toFloat(), (100 * width / 640).toFloat())
            .build()
        adNative.loadBannerExpressAd(adSlot, this)
    }

    override fun isBannerReady(): Boolean {
        return bannerReady
    }

    override fun onAdClicked(view: View?, type: Int) {
        getListener()?.onClick()
    }

    override fun onAdDismiss() {
        getListener()?.onDismiss()
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceBannerAd onAdShow")

        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS, System.currentTimeMillis())
        getListener()?.onShow()
    }

    override fun onCancel() {
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceBannerAd onError: $code, $message")
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        Logger.d("AdDebug", "ByteDanceBannerAd onNativeExpressAdLoad")
        if (ads.isNullOrEmpty()) {
            return
        }

        if (getActivityRef().get() == null) {
            return
        }

        nativeAd = ads[0].apply {
            // 30 * 1500 = 45000 ms is handed to the SDK as the slide interval of this ad.
            setSlideIntervalTime(30 * 1500)
            setExpressInteractionListener(this@ByteDanceBannerAd)
            // The activity check just above makes this non-null assertion hold at this point.
            setDislikeCallback(getActivityRef().get()!!, this@ByteDanceBannerAd)
            render()
        }
    }

    override fun onRenderFail(view: View?, message: String?, code: Int) {
        Logger.d("AdDebug", "ByteDanceBannerAd onError: $message, $code")
        bannerReady = false
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Logger.d("AdDebug", "ByteDanceBannerAd onRenderSuccess")

        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS, System.currentTimeMillis())

        if (getActivityRef().get() == null) {
            return
        }

        getContainer().removeAllViews()
        getContainer().addView(view)
        bannerReady = true
    }

    /**
     * Called after the user picks a dislike reason; the banner view is removed from the container.
     */
    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
        Logger.d("AdDebug", "ByteDanceBannerAd onSelected, position = $position, value = $value")
        getContainer().removeAllViews()
    }

    override fun onShow() {
    }
}
