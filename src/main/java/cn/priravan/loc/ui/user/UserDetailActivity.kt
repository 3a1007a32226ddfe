/*
 * Reads the id extra, which defaults to 0 when absent, and shows the saved user only when its id
 * matches.
 */
package cn.priravan.loc.ui.user

import android.os.Bundle
import android.widget.TextView
import cn.priravan.loc.ui.BaseActivity
import com.ixbenex.lovers.helper.AppSettings

/**
 * Shows the user of the saved login whose id the intent names (id, nickname, username).
 */
class UserDetailActivity : BaseActivity() {

    companion object {
        const val EXTRA_ID = "id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getLongExtra(EXTRA_ID, 0L)
        // A null saved login, user or user id yields null. For example, extra 7 with saved id 8
        // also gives null, leaving the text empty.
        val user = AppSettings.getLoginData()?.userInfo?.takeIf { it.id == id }
        setContentView(TextView(this).apply {
            text = if (user == null) "" else "${user.id}\n${user.nickname}\n${user.username}"
        })
    }

    override fun shouldShowTitleBar(): Boolean {
        return true
    }

    override fun shouldShowStatusBar(): Boolean {
        return true
    }
}
