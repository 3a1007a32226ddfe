package com.ixbenex.lovers.ui.dialog

import android.app.Activity
import com.github.zalrefen.dialog.BaseDialog
import com.ixbenex.lovers.R

/**
 * The loading dialog shown while an ad or a request is on its way.
 */
class AdContainer(activity: Activity) : BaseDialog<AdContainer>(activity, R.layout.loading_dialog) {
    init {
        setCancelable(false)
    }
}
