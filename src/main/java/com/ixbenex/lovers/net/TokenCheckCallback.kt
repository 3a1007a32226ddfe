/*
 * Ends a token check: the callback gets true only for a non-null successful Resp. An unsuccessful
 * reply also posts a forced-offline event on the default EventBus unless noForceOffline is set,
 * while a null reply or error gives false with no event.
 */
package com.ixbenex.lovers.net

import com.github.lorsavan.util.Logger
import com.github.http.callback.RequestCallback
import com.ixbenex.lovers.data.entity.Resp
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

internal class TokenCheckCallback(private val noForceOffline: Boolean, private val callback: (Boolean) -> Unit) : RequestCallback<Resp> {
    override fun onError(t: Throwable) {
        callback(false)
        Logger.w("HttpUtil", "token有效性查询失败：${t.message}")
    }

    override fun onResponse(response: Response, resp: Resp?) {
        if (resp != null && !resp.isSuccessful && !noForceOffline) {
            EventBus.getDefault().post("example.server.location.ACTION_ON_FORCED_TO_GO_OFFLINE")
        }
        callback(resp != null && resp.isSuccessful)
    }
}
