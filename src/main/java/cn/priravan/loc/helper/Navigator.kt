package cn.priravan.loc.helper

import android.app.Activity
import android.content.Intent
import cn.priravan.loc.ui.main.MainActivity
import cn.priravan.loc.ui.user.UserDetailActivity

/**
 * Actions of the main screen's controls.
 */
object Navigator {

    /**
     * Asks the bound location service for a fix now.
     */
    fun startLocate(activity: Activity) {
        (activity as MainActivity).locationService?.locate()
    }

    /**
     * Asks the bound location service for a fix now.
     */
    fun startRefresh(activity: Activity) {
        (activity as MainActivity).locationService?.locate()
    }

    fun startUserDetail(activity: Activity, id: Long) {
        activity.startActivity(Intent(activity, UserDetailActivity::class.java).putExtra(UserDetailActivity.EXTRA_ID, id))
    }
}
