/*
 * Requests a rewarded video, shows a loading dialog while it loads, and turns the outcome into
 * RewardListener callbacks. show checks canShowVideo first; if that check fails it calls onFinish
 * at once without loading anything. Otherwise it starts the load, shows the dialog and starts the
 * timeout. onRewardVideoAdLoad keeps the ad and attaches listeners, onRewardVideoCached plays it,
 * and onAdShow cancels the timeout. onRewardVerify sets isFinished, which onAdClose later reads to
 * choose between onFinish and onAdStart. isDismissed, which onVideoError sets, stops onAdClose
 * from sending further callbacks. The download callbacks are empty.
 */
package com.ixbenex.lovers.ad

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.github.lorsavan.util.Logger
import com.github.zalrefen.dialog.BaseDialog
import com.ixbenex.lovers.router.Account
import com.ixbenex.lovers.router.RewardVideoAd

class ByteDanceRewardVideoAd(
    account: Account,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    dialog: BaseDialog<*>,
    listener: RewardVideoAd.RewardListener
) : RewardVideoAd(
    account, activity, dialog, listener
), TTAdNative.RewardVideoAdListener,
    TTRewardVideoAd.RewardAdInteractionListener,
    TTAppDownloadListener {

    private val mAdNative: TTAdNative
    /**
     * Set in onRewardVideoAdLoad and used in onRewardVideoCached to play the video.
     */
    private var mRewardVideoAd: TTRewardVideoAd? = null

    init {
        val adManager: TTAdManager = TTAdSdk.getAdManager()
        adManager.requestPermissionIfNecessary(activity)
        // Built from the application context rather than the activity; the activity is needed only
        // when the video is played.
        mAdNative = adManager.createAdNative(activity.applicationContext)
    }

    override fun canShow(): Boolean {
        return adProvider.isAdAvailable()
    }

    override fun getIntervalMillis(): Long {
        // If the config or its interval is missing, the interval falls back to 1800000 ms, which
        // is 30 minutes.
        return adProvider.getAdConfig()?.rewardVideoAdInterval?.toLong() ?: 1800000
    }

    override fun release() {
    }

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }

    override fun onAdClose() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onAdClose")
        // The dialog is dismissed before the early return, so it closes even when no callback
        // follows.
        getLoadDialog().dismiss()
        if (isDismissed) {
            return
        }
        // For example, a verified reward calls onFinish and recordPlayTime on the UI thread, while
        // an unverified close calls onAdStart instead. If the activity is gone, neither runs, but
        // the listener still receives onDismiss.
        if (isFinished) {
            getActivityRef().get()?.runOnUiThread {
                getCallback().onFinish()
                recordPlayTime()
            }
        } else {
            getActivityRef().get()?.runOnUiThread {
                getCallback().onAdStart()
            }
        }
        getListener()?.onDismiss()
    }

    override fun onAdShow() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onAdShow")
        getLoadDialog().dismiss()
        // Stops the timer started in show, now that the video is on screen.
        cancelTimeout()
        getListener()?.onShow()
    }

    override fun onAdVideoBarClick() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onAdVideoBarClick")
        getListener()?.onClick()
    }

    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    }

    /**
     * A load error is only logged; neither the dialog nor the callback is touched here.
     */
    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onPlayedError: $code, $message")
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onRewardVideoAdLoad")
        getLoadDialog().dismiss()
        mRewardVideoAd = ad
        // If ad is null, no listeners are attached and mRewardVideoAd stays null.
        ad?.setRewardAdInteractionListener(this)
        mRewardVideoAd?.setDownloadListener(this)
    }

    override fun onRewardVideoCached() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onRewardVideoCached")
        getLoadDialog().dismiss()
        if (getActivityRef().get() != null) {
            // Playback starts only once the video is cached, and only while the activity is still
            // alive.
            mRewardVideoAd!!.showRewardVideoAd(getActivityRef().get()!!,
                    TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes")
        }
    }

    override fun onRewardVerify(
        verified: Boolean,
        rewardAmount: Int,
        rewardName: String?,
        code: Int,
        message: String?
    ) {
        Logger.d(
            "AdDebug",
            "ByteDanceRewardVideoAd onRewardVerify: $verified, $rewardAmount, $rewardName, $code, $message"
        )
        // The latest verify result replaces any earlier one, and onAdClose reads it.
        isFinished = verified
    }

    override fun onSkippedVideo() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onSkippedVideo")
    }

    override fun onVideoComplete() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onVideoComplete")
    }

    override fun onVideoError() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onVideoError")
        if (getActivityRef().get() != null) {
            // onAdDismiss is sent at most once. The flag is set only while the activity is alive,
            // so a later onAdClose can still send callbacks if the activity was gone here.
            if (!isDismissed) {
                getCallback().onAdDismiss()
            }
            isDismissed = true
        }
        getLoadDialog().dismiss()
    }

    override fun onIdle() {
    }

    override fun onInstalled(fileName: String?, appName: String?) {
    }

    override fun show() {
        if (getActivityRef().get() == null) return
        // If canShowVideo is false, the caller gets onFinish right away, just as after a verified
        // reward.
        if (canShowVideo()) {
            try {
                val adSlot = AdSlot.Builder()
                    .setCodeId(getAccount().rewardVideoCodeId)
                    .setSupportDeepLink(true)
                    .setRewardName("金币") // 奖励的名称
                    .setRewardAmount(1) // 奖励的数量
                    .setExpressViewAcceptedSize(500f, 500f)
                    .setUserID("user123") // 用户id
                    .setOrientation(1) // 设置横竖屏
                    .build()
                mAdNative.loadRewardVideoAd(adSlot, this)
                // The dialog is shown after the load request is sent and closes again in the load,
                // cache, show or close callbacks.
                getLoadDialog().show()
                startTimeout()
            } catch (e: Exception) {
                getLoadDialog().dismiss()
                getCallback().onAdDismiss()
            }
        } else {
            getCallback().onFinish()
        }
    }

}
