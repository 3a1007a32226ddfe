/*
 * Shows the problem screen from the problem_activity layout; its back icon calls finish, and it
 * gives BaseActivity the same fixed answers as HelpActivity: title bar shown, status bar not.
 */
package cn.priravan.loc.ui.help

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import cn.priravan.loc.ViewIds
import cn.priravan.loc.ui.BaseActivity
import com.ixbenex.lovers.R

class ProblemActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.problem_activity)
        findViewById<AppCompatImageView>(ViewIds.ivBack).setOnClickListener { finish() }
    }

    override fun shouldShowTitleBar(): Boolean {
        return true
    }

    override fun shouldShowStatusBar(): Boolean {
        return false
    }

}
