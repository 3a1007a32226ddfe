/*
 * Checks each reply before subclasses see it: a null converted body becomes onError, and a Resp
 * flagged token-expired or token-invalid goes to AdManager or a token check, with neither
 * onSuccess nor onError called. Other replies reach onSuccess non-null.
 */
package com.ixbenex.lovers.net

import com.github.lorsavan.util.Logger
import com.github.http.callback.RequestCallback
import com.ixbenex.lovers.MyApplication
import com.ixbenex.lovers.data.entity.Resp
import com.ixbenex.lovers.helper.AdManager
import okhttp3.Response

abstract class NetCallback<T> : RequestCallback<T> {
    final override fun onResponse(response: Response, t: T?) {
        if (t == null) {
            onError(Throwable("响应数据转换错误"))
            return
        }
        if (t is Resp) {
            if (t.isTokenExpired) {
                Logger.d("NetCallback", "token过期了")
                AdManager.onTokenExpired(MyApplication.getInstance()) //token过期了
                return
            }
            if (t.isTokenInvalid) { //token无效（查询token有效性）
                HttpUtil.checkTokenExpires(false)
                return
            }
        }
        onSuccess(t)
    }

    abstract fun onSuccess(resp: T)
}
