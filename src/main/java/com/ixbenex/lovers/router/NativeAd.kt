/*
 * Base class for native (feed) ads. It keeps the container, the size, a weak activity reference
 * and its own NativeAdListener, separate from BaseAd's listener. showIfReady() applies the
 * interval gate on the native last-show key, then either calls loadAd() or reports onAdFailed() to
 * the native listener.
 */
package com.ixbenex.lovers.router

import android.app.Activity
import android.view.ViewGroup
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

/**
 * 信息流广告抽象类
 */
abstract class NativeAd(
    account: Account,
    activity: Activity,
    private val container: ViewGroup,
    private val adSize: Int,
) : BaseAd(account) {
    /**
     * Set through setNativeListener() after construction; while it is null, a blocked
     * showIfReady() reports nothing.
     */
    private var nativeListener: NativeAdListener? = null
    private val activityRef = WeakReference(activity)

    protected fun getActivityRef(): WeakReference<Activity> {
        return activityRef
    }

    protected fun getContainer(): ViewGroup {
        return container
    }

    protected fun getAdSize(): Int {
        return adSize
    }

    fun getNativeListener(): NativeAdListener? {
        return nativeListener
    }

    protected abstract fun loadAd()

    fun setNativeListener(listener: NativeAdListener?) {
        nativeListener = listener
    }

    fun showIfReady() {
        val lastTime = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS)
        // Example: override 0 and getIntervalMillis() 30000 with the last show 10000 ms ago gives
        // 10000 <= 30000, so onAdFailed() fires and loadAd() does not.
        val intervalMillis = if (getOverrideMillis() > 0) {
            getOverrideMillis()
        } else {
            getIntervalMillis()
        }
        // In the blocked case (not forced, and the interval is negative, canShow() is false or the
        // interval has not elapsed), no ad loads. The listener gets onAdFailed() instead.
        // Otherwise loadAd() runs.
        if (getOverrideMillis() >= 0 && (intervalMillis < 0 || !canShow() || System.currentTimeMillis() - lastTime <= intervalMillis)) {
            nativeListener?.onAdFailed()
        } else {
            loadAd()
        }
    }

    interface NativeAdListener {
        fun onAdLoaded()
        fun onAdFailed()
        fun onAdClicked()
        fun onAdClosed()
    }
}
