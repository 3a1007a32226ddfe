/*
 * Base class for interstitial ads. tryShow() applies the same interval gate as the banner, keyed
 * on the interstitial last-show time, and returns whether show() was called.
 */
package com.ixbenex.lovers.router

import android.app.Activity
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

/**
 * 插页式广告抽象类
 */
abstract class InterstitialAd(account: Account, activity: Activity) : BaseAd(account) {

    private val activityRef = WeakReference(activity)

    protected fun getActivityRef(): WeakReference<Activity> {
        return activityRef
    }

    /**
     * 显示插页式广告
     */
    protected abstract fun show()

    /**
     * 尝试显示插页式广告
     */
    fun tryShow(): Boolean {
        // With no recorded show the value reads as 0, so the elapsed time is the whole epoch and
        // passes any realistic interval.
        val lastTime = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS, 0)
        val intervalMillis = if (getOverrideMillis() > 0) {
            getOverrideMillis()
        } else {
            getIntervalMillis()
        }
        if (getOverrideMillis() < 0 || intervalMillis >= 0 && canShow() && System.currentTimeMillis() - lastTime > intervalMillis) {
            show()
            return true
        } else {
            return false
        }
    }
}
