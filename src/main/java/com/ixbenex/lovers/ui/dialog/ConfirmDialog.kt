/*
 * A confirmation dialog built on BaseDialog that shows a message and up to two optional buttons,
 * with its width fixed at 90% of the screen and its height wrapping the content. The buttons and
 * the title start hidden, and each setter reveals its view and returns the same dialog so calls
 * can be chained. A tap on either button runs that button's stored listener, if one was given, and
 * then dismisses the dialog. Call setNegativeButton before setPositiveButton, because the positive
 * button's start margin depends on whether the negative button is already visible.
 */
package com.ixbenex.lovers.ui.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.lorsavan.util.UiUtils
import com.github.zalrefen.dialog.BaseDialog
import com.ixbenex.lovers.R

class ConfirmDialog(activity: Activity) : BaseDialog<ConfirmDialog>(activity, R.layout.my_alert_dialog) {
    private val positiveView: TextView = contentView.findViewById(R.id.tvPositive)
    private val negativeView: TextView = contentView.findViewById(R.id.tvNegative)
    private val titleView: TextView = contentView.findViewById(R.id.tvTitle)
    private val messageView: TextView = contentView.findViewById(R.id.tvContent)
    private var negativeListener: View.OnClickListener? = null
    private var positiveListener: View.OnClickListener? = null

    init {
        negativeView.visibility = View.GONE
        positiveView.visibility = View.GONE
        titleView.visibility = View.GONE
        // For example, a 1080 px wide screen gives a dialog width of 972 px, since the product is
        // truncated by toInt.
        setSize((UiUtils.getDisplayScreenWidth() * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        // One shared listener serves both buttons by comparing the clicked view, and it dismisses
        // the dialog even when no listener was stored for that button.
        val listener = View.OnClickListener { v ->
            if (negativeView == v) {
                negativeListener?.onClick(v)
            } else if (positiveView == v) {
                positiveListener?.onClick(v)
            }
            dismiss()
        }
        negativeView.setOnClickListener(listener)
        positiveView.setOnClickListener(listener)
    }

    fun setContent(content: CharSequence?): ConfirmDialog {
        messageView.text = content
        return this
    }

    fun setNegativeButton(content: CharSequence?, listener: View.OnClickListener?): ConfirmDialog {
        negativeView.text = content
        negativeListener = listener
        negativeView.visibility = View.VISIBLE
        return this
    }

    fun setPositiveButton(content: CharSequence?, listener: View.OnClickListener?): ConfirmDialog {
        positiveView.text = content
        positiveListener = listener
        positiveView.visibility = View.VISIBLE
        // The 16dp gap is set only if the negative button is visible at this moment, so setting
        // the negative button afterwards leaves the margin at 0. The cast assumes the button sits
        // in a ConstraintLayout.
        positiveView.layoutParams.apply {
            (this as ConstraintLayout.LayoutParams).marginStart =
                if (negativeView.visibility == View.VISIBLE) UiUtils.dp2px(16f) else 0
        }
        return this
    }

    fun setTitle(content: CharSequence?): ConfirmDialog {
        // TextUtils.isEmpty treats null as empty, so a null or empty title keeps the title view
        // gone.
        titleView.visibility = if (TextUtils.isEmpty(content)) View.GONE else View.VISIBLE
        titleView.text = content
        return this
    }
}
