package cn.priravan.common.base.entity

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * Calls onTick after a delay and then once every period until stopped, on the main thread when
 * mainThread is true, else on a thread of its own.
 */
abstract class AbstractTimer(mainThread: Boolean) {
    private val handler = Handler(
        if (mainThread) Looper.getMainLooper() else HandlerThread("AbstractTimer").apply { start() }.looper
    )
    private var period = 0L
    private val tick = object : Runnable {
        override fun run() {
            onTick()
            handler.postDelayed(this, period)
        }
    }

    fun start(delay: Long, period: Long) {
        stop()
        this.period = period
        handler.postDelayed(tick, delay)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    abstract fun onTick()
}
