/*
 * Holds the location screen's tracking and unread-message flags as LiveData, set to true and false
 * at start, and opens the locate and refresh screens through Navigator from the clicked view's
 * activity.
 */
package cn.priravan.loc.ui.location

import android.view.View
import androidx.lifecycle.MutableLiveData
import cn.priravan.loc.helper.Navigator
import com.github.lorsavan.util.UiUtils
import com.ixbenex.lovers.ui.BaseViewModel

class LocationViewModel : BaseViewModel() {

    // 位置追踪状态
    val locationEnabled = MutableLiveData<Boolean>()

    // 是否有未读消息
    val hasUnreadMessage = MutableLiveData<Boolean>()

    init {
        locationEnabled.value = true
        hasUnreadMessage.value = false
    }

    fun onLocateClick(v: View) {
        val activity = UiUtils.getActivityByContext(v.context)
        Navigator.startLocate(activity)
    }

    fun onRefreshClick(v: View) {
        val activity = UiUtils.getActivityByContext(v.context)
        Navigator.startRefresh(activity)
    }

    // 切换追踪状态
    fun toggleLocationEnabled(v: View) {
        // Relies on init having set a value; false stops LocationFragment's marker redraws.
        locationEnabled.value = !locationEnabled.value!!
    }

}
