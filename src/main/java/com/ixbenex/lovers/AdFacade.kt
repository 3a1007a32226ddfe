/*
 * A single entry point that builds ads through the application's injected AdProvider. It returns
 * null, or reports false, whenever the provider is missing or uninitialized or creates no ad. Each
 * loader passes the caller's wait to setOverrideMillis. Only the banner is shown here;
 * interstitial, native and splash ads are returned for the caller to show. The reward-video path
 * attaches an AdConfirmCallback, so the caller's callback hears of the ad's start, dismissal and
 * finish.
 */
package com.ixbenex.lovers

import android.app.Activity
import android.view.ViewGroup
import com.ixbenex.lovers.router.BannerAd
import com.ixbenex.lovers.router.InterstitialAd
import com.ixbenex.lovers.router.NativeAd
import com.ixbenex.lovers.router.RewardVideoAd
import com.ixbenex.lovers.router.SplashAd
import com.ixbenex.lovers.ui.dialog.AdContainer

object AdFacade {
    fun loadBannerAd(
        activity: Activity,
        container: ViewGroup,
        wait: Long
    ): BannerAd? {
        // getInstance throws NullPointerException if MyApplication.onCreate has not run yet.
        val app = MyApplication.getInstance()
        val adProvider = app.adProvider
        if (adProvider?.isInitialized() == true) {
            val bannerAd = adProvider.createBannerAd(
                activity, container
            )
            return bannerAd?.apply {
                setOverrideMillis(wait)
                showIfReady()
            }
        }
        return null
    }

    fun loadInterstitialAd(
        activity: Activity,
        wait: Long
    ): InterstitialAd? {
        val app = MyApplication.getInstance()
        val adProvider = app.adProvider
        if (adProvider?.isInitialized() == true) {
            val ad = adProvider.createInterstitialAd(activity)
            return ad?.apply { setOverrideMillis(wait) }
        }
        return null
    }

    fun loadNativeAd(
        activity: Activity,
        container: ViewGroup,
        width: Int,
        wait: Long
    ): NativeAd? {
        val app = MyApplication.getInstance()
        val adProvider = app.adProvider
        if (adProvider?.isInitialized() == true) {
            val ad = adProvider.createNativeAd(
                activity, container, width
            )
            return ad?.apply { setOverrideMillis(wait) }
        }
        return null
    }

    fun loadSplashAd(
        activity: Activity,
        container: ViewGroup,
        width: Int,
        wait: Long
    ): SplashAd? {
        val app = MyApplication.getInstance()
        val adProvider = app.adProvider
        if (adProvider?.isInitialized() == true) {
            val splashAd = adProvider.createSplashAd(activity, container, width)
            return splashAd?.apply { setOverrideMillis(wait) }
        }
        return null
    }

    fun showConfirmDialog(
        activity: Activity,
        msgWhenAbort: String,
        wait: Long,
        callback: (p: Boolean) -> Unit
    ) {
        val app = MyApplication.getInstance()
        val adProvider = app.adProvider
        if (adProvider?.isInitialized() == true) {
            val adConfirmCallback = AdConfirmCallback(callback, activity, msgWhenAbort)
            val ad : RewardVideoAd? = adProvider.createRewardVideoAd(
                activity,
                AdContainer(activity), adConfirmCallback
            )
            // The callback receives false on every path where no ad is shown: the provider is not
            // ready, no ad was created, isTimeout is false, or canShowVideo is false. After
            // show(), any further reports come from the AdConfirmCallback passed in at creation.
            if (ad != null) {
                ad.setOverrideMillis(wait)
                if (app.isTimeout() && ad.canShowVideo()) {
                    ad.show()
                } else {
                    callback.invoke(false)
                }
            } else {
                callback.invoke(false)
            }
        } else {
            callback.invoke(false)
        }
    }
}
