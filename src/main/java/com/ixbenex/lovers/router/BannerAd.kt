/*
 * Base class for banner ads. It keeps the container and a weak activity reference for subclasses,
 * and it lets showBanner() run only when the interval rules from BaseAd and the shared banner
 * timestamp allow it.
 */
package com.ixbenex.lovers.router

import android.app.Activity
import android.view.ViewGroup
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

abstract class BannerAd(account: Account, activity: Activity, private val container: ViewGroup) :
    BaseAd(account) {

    private val activityRef = WeakReference(activity)

    protected fun getContainer(): ViewGroup {
        return container
    }

    protected fun getActivityRef(): WeakReference<Activity> {
        return activityRef
    }

    abstract fun showBanner()

    abstract fun isBannerReady(): Boolean

    fun hasChildViews(): Boolean {
        return container.childCount > 0
    }

    fun showIfReady() {
        val lastTime = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS)
        val intervalMillis = if (getOverrideMillis() > 0) {
            getOverrideMillis()
        } else {
            getIntervalMillis()
        }
        // A negative override always shows. Otherwise the interval must be non-negative, canShow()
        // must be true and strictly more than the interval must have elapsed; for example, an
        // interval of 60000 with the last show 30000 ms ago skips the banner.
        if (getOverrideMillis() < 0 || intervalMillis >= 0 && canShow() && System.currentTimeMillis() - lastTime > intervalMillis) {
            showBanner()
        }
    }
}
