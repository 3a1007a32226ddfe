/*
 * Base class for reward video ads. startTimeout() and cancelTimeout() bracket the wait for an ad,
 * and recordPlayTime() stores the play time that canShowVideo() checks on the next request. If the
 * timeout fires first, it closes the load dialog and reports onAdDismiss through the
 * RewardListener, guarded by isDismissed.
 */
package com.ixbenex.lovers.router

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.CallSuper
import com.github.zalrefen.dialog.BaseDialog
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

/**
 * 激励视频广告抽象类
 */
abstract class RewardVideoAd(
    account: Account,
    activity: Activity,
    private val loadDialog: BaseDialog<*>,
    private val callback: RewardListener,
) : BaseAd(account) {

    interface RewardListener {
        fun onAdStart()
        fun onAdDismiss()
        fun onFinish()
    }

    /**
     * Bound to the main looper, so the timeout runs on the UI thread, where the dialog can be
     * dismissed.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs unless cancelTimeout() comes first. It dismisses the load dialog and clears the
     * activity reference. The isDismissed flag lets onAdDismiss be reported at most once.
     */
    private val timeoutRunnable = Runnable {
        loadDialog.dismiss()
        activityRef.clear()
        if (!isDismissed) {
            callback.onAdDismiss()
        }
        isDismissed = true
    }

    private val activityRef = WeakReference(activity)

    protected fun getActivityRef(): WeakReference<Activity> {
        return activityRef
    }

    protected fun getLoadDialog(): BaseDialog<*> {
        return loadDialog
    }

    protected fun getAppContext(): Context {
        return appContext
    }

    /**
     * Gives subclasses a context that survives after activityRef is cleared; the !! throws during
     * construction if the activity returns no application context.
     */
    private val appContext: Context = activity.applicationContext!!

    protected fun startTimeout() {
        // Calling this twice queues two runs, but removeCallbacks() in cancelTimeout() clears
        // every pending post of this runnable.
        handler.postDelayed(timeoutRunnable, 10 * 1000)
    }

    protected fun cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable)
    }

    protected var isDismissed = false
    protected var isFinished = false

    protected fun getCallback(): RewardListener {
        return callback
    }

    abstract fun show()

    /**
     * 是否满足播放视频的条件
     */
    fun canShowVideo(): Boolean {
        if (getOverrideMillis() < 0) {
            return true
        }
        if (getIntervalMillis() < 0) {
            return false
        }
        val lastTime = MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME)
        val intervalMillis = if (getOverrideMillis() > 0) {
            getOverrideMillis()
        } else {
            getIntervalMillis()
        }
        // Example: with an interval of 60000 and the last play at time T, the video is allowed
        // only once the clock passes T + 60000; a missing key reads as 0.
        if (System.currentTimeMillis() > lastTime + intervalMillis) {
            return true
        }
        return false
    }


    @CallSuper
    protected fun recordPlayTime() {
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME, System.currentTimeMillis())
    }
}
