/*
 * Turns reward-video events into a Boolean callback. Starting the ad shows a non-cancelable dialog
 * with msgWhenAbort and reports true, while dismissal or finish reports false, so one ad can
 * report true and then false.
 */
package com.ixbenex.lovers

import android.app.Activity
import com.ixbenex.lovers.router.RewardVideoAd
import com.ixbenex.lovers.ui.dialog.ConfirmDialog

class AdConfirmCallback(
    private val callback: (p: Boolean) -> Unit,
    private val activity: Activity,
    private val msgWhenAbort: String
) : RewardVideoAd.RewardListener {
    override fun onAdStart() {
        ConfirmDialog(activity).setContent(msgWhenAbort).setCancelable(false)
            .setPositiveButton(
                "确定",
                null
            ).show()
        callback(true)
    }

    override fun onAdDismiss() {
        callback(false)
    }

    override fun onFinish() {
        callback(false)
    }
}
