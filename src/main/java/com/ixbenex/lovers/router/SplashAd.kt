/*
 * Base class for splash ads. show() stores a completion callback, then either dismisses at once
 * when the interval gate blocks, or marks the ad as requested and calls loadAd(). dismiss() hides
 * the container, drops pending handler work and runs the callback only the first time, so however
 * many paths end the splash, the caller continues at most once.
 */
package com.ixbenex.lovers.router

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.github.lorsavan.util.Logger
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

/**
 * 开屏广告抽象类
 * @param activity 当前页面
 * @param container 广告容器
 */
abstract class SplashAd(
    account: Account,
    private val activity: Activity,
    private val container: ViewGroup,
    private val adSize: Int,
) : BaseAd(account) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Defaults to a no-op, so calling dismiss() before show() runs nothing.
     */
    private var callback: () -> Unit = {}
    private val activityRef = WeakReference(activity)

    protected var requested = false
        private set

    protected fun getActivityRef(): WeakReference<Activity> {
        return activityRef
    }

    protected fun getActivity(): Activity {
        return activity
    }

    protected fun getContainer(): ViewGroup {
        return container
    }

    protected fun getHandler(): Handler {
        return handler
    }

    protected fun getAdSize(): Int {
        return adSize
    }

    @CallSuper
    open fun dismiss() {
        container.visibility = View.INVISIBLE
        // A null token removes every callback and message, including any that subclasses posted
        // through getHandler().
        handler.removeCallbacksAndMessages(null)
        if (!finished) {
            callback()
        }
        finished = true
    }

    protected var finished: Boolean = false
        private set

    protected abstract fun loadAd()

    fun show(callback: () -> Unit) {
        this.callback = callback
        val lastTime = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS)
        val intervalMillis = if (getOverrideMillis() > 0) {
            getOverrideMillis()
        } else {
            getIntervalMillis()
        }
        // This is the same gate as the other formats, inverted. A negative override always loads,
        // while a blocked check ends the splash through dismiss() and leaves requested false.
        if (getOverrideMillis() >= 0 && (intervalMillis < 0 || !canShow() || System.currentTimeMillis() - lastTime <= intervalMillis)) {
            dismiss()
            Logger.d("AdDebug", "SplashAd未达到显示要求")
        } else {
            requested = true
            loadAd()
            Logger.d("AdDebug", "SplashAd开始请求广告")
        }
    }
}
