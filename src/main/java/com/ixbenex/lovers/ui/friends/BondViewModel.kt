/*
 * Holds the observed list plus loading and deleting flags for the bond screen, and talks to the
 * server through HttpUtil. loadObservedList fetches the list and replaces observedList only when
 * the response succeeds, while failures are only logged. deleteObserved posts the entry's id; on
 * success it reloads the list and posts an unbind string on the default EventBus, and on failure
 * it shows a toast. Every callback path resets its flag to false.
 */
package com.ixbenex.lovers.ui.friends

import androidx.lifecycle.MutableLiveData
import com.github.lorsavan.util.Logger
import com.github.lorsavan.util.ToastUtils
import com.github.http.converter.JsonResponseConverter
import com.ixbenex.lovers.data.entity.ObserverObserved
import com.ixbenex.lovers.data.entity.ObserverObservedListResp
import com.ixbenex.lovers.data.entity.Resp
import com.ixbenex.lovers.net.HttpUtil
import com.ixbenex.lovers.net.NetCallback
import com.ixbenex.lovers.ui.BaseViewModel
import org.greenrobot.eventbus.EventBus

class BondViewModel : BaseViewModel() {

    val loading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Starting with an empty list gives bindings a non-null value before the first load finishes.
     */
    val observedList: MutableLiveData<List<ObserverObserved>> = MutableLiveData<List<ObserverObserved>>().apply {
        value = emptyList()
    }

    val deleting: MutableLiveData<Boolean> = MutableLiveData()

    fun loadObservedList() {
        loading.value = true
        HttpUtil.get("/friend/share/observed/list", JsonResponseConverter(ObserverObservedListResp::class.java), object :
            NetCallback<ObserverObservedListResp>() {
            override fun onSuccess(resp: ObserverObservedListResp) {
                loading.value = false
                if (resp.isSuccessful) {
                    // A successful response must carry data, since data!! throws otherwise.
                    // Wrapping it in a new ArrayList gives the LiveData a fresh list object.
                    observedList.value = ArrayList(resp.data!!)
                } else {
                    Logger.e(
                        "FriendsViewModel",
                        "被监护人列表获取失败，msg = " + resp.msg + "，data.size = " + resp.data?.size
                    )
                }
            }

            // On a network error the current list stays as it is.
            override fun onError(t: Throwable) {
                loading.value = false
                Logger.e("FriendsViewModel", "被监护人列表获取失败：" + t.message)
            }
        })
    }

    fun deleteObserved(observerObserved: ObserverObserved) {
        deleting.value = true
        // The request body contains only the entry's id.
        val params = HashMap<String, Any>()
        params["id"] = observerObserved.id
        HttpUtil.postParams("/friend/share/delete", params, JsonResponseConverter(
            Resp::class.java), object : NetCallback<Resp>() {
            override fun onSuccess(resp: Resp) {
                deleting.value = false
                if (resp.isSuccessful) {
                    // The reload sets loading to true again and replaces the list, so the removed
                    // entry drops out of the rows.
                    loadObservedList()
                    // 解绑成功
                    EventBus.getDefault().post("com.ixbenex.lovers.ACTION_ON_UNBIND")
                } else {
                    // On a non-success response the list is left unchanged and only a toast is
                    // shown.
                    ToastUtils.showShort("解绑失败")
                }
            }

            override fun onError(t: Throwable) {
                deleting.value = false
                ToastUtils.showShort("解绑失败")
            }
        })
    }
}
