/*
 * Builds and sends HTTP requests through EasyHttp to the server at getBaseUrl(), each with its own
 * Configuration, a converter and a callback. Requests that need a session copy AppSettings.token
 * into a token header. Login, token login and the app config request send commonParams plus device
 * identifiers as form fields. Their callbacks write results into AppSettings (login data,
 * username, app config) before telling the caller. fetchAppConfig keeps its last success time in
 * MMKV to limit how often it refetches.
 */
package com.ixbenex.lovers.net

import android.os.Build
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.github.lorsavan.util.Logger
import com.github.lorsavan.util.NetworkUtils
import com.github.http.Configuration
import com.github.http.EasyHttp
import com.github.http.callback.RequestCallback
import com.github.http.converter.JsonResponseConverter
import com.tencent.mmkv.MMKV
import com.ixbenex.lovers.MyApplication
import com.ixbenex.lovers.data.entity.AppConfigResp
import com.ixbenex.lovers.data.entity.LoginResp
import com.ixbenex.lovers.data.entity.LoginRespData
import com.ixbenex.lovers.data.entity.Resp
import com.ixbenex.lovers.helper.AppSettings
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Converter

object HttpUtil {
    private lateinit var baseUrl: String

    private const val BASE_URL = "https://server.example/lpcp"

    //设置请求URL
    fun getBaseUrl(): String {
        // baseUrl is filled in on the first call, and later calls return that same value. The
        // setting lovers.baseUrl points the app at another server, such as a local one.
        if (!::baseUrl.isInitialized) {
            baseUrl = System.getProperty("lovers.baseUrl") ?: BASE_URL
        }
        return baseUrl
    }

    /**
     * Default setup used by checkTokenExpires, get, postParams and postBody.
     */
    private fun createConfiguration(): Configuration = Configuration().apply {
        timeout = 20
        // headers starts as an empty mutable map so checkTokenExpires and attachToken can put the
        // token into it.
        headers = HashMap()
    }

    /**
     * Device and app fields sent with login, token login and the app config request; each call
     * returns a new map that callers add their own keys to.
     */
    private fun commonParams(): HashMap<String, Any?> = hashMapOf(
        "version" to AppSettings.version,
        "channel" to AppSettings.channel,
        "appName" to AppSettings.appName,
        "appId" to AppSettings.appId,
        "dev_model" to Build.MODEL,
        "dev_brand" to Build.BRAND,
        "dev_manufacturer" to Build.MANUFACTURER
    )

    /********************************  检查token是否有效  ********************************/
    fun checkTokenExpires(noForceOffline: Boolean, callback: (Boolean) -> Unit = {}) {
        val configuration: Configuration = createConfiguration()
        val token = AppSettings.token
        // With no token the check is never sent and the callback gets false at once, so no offline
        // event can follow.
        if (TextUtils.isEmpty(token)) {
            Logger.w("HttpUtil", "token为空")
            callback(false)
            return
        }
        configuration.headers["token"] = token!!
        // noForceOffline is passed to TokenCheckCallback, which decides whether a failed check
        // posts the offline event.
        EasyHttp.get<Resp>(configuration, getBaseUrl() + "/check/token/valid", JsonResponseConverter(Resp::class.java), TokenCheckCallback(noForceOffline, callback))
    }

    /**
     * Puts the current token into the given header map. For a null or empty token it reports the
     * error to callback right away, before any request, and returns false so the caller sends
     * nothing.
     */
    private fun <T> attachToken(map: MutableMap<String, String>, callback: NetCallback<T>): Boolean {
        val token = AppSettings.token
        if (TextUtils.isEmpty(token)) {
            callback.onError(Throwable("token为空"))
            return false
        }
        map["token"] = token!!
        return true
    }

    /********************************  登录  ********************************/
    fun login(username: String, code: String, callback: (Boolean, String, LoginRespData?) -> Unit = { _, _, _ -> }) {
        val map = commonParams()
        map["username"] = username
        map["code"] = code
        map["isCharge"] = AppSettings.isCharge
        val app: MyApplication = MyApplication.getInstance()
        val identify = app.getUserIdentifier()
        if (!TextUtils.isEmpty(identify)) {
            map["address"] = identify!!
        }
        // fullAddress prefers the device token and falls back to the user identifier, and is left
        // out when both are empty; with no device token and identifier "abc", address and
        // fullAddress are both "abc".
        val deviceToken = app.getDeviceToken()
        if (!TextUtils.isEmpty(deviceToken)) {
            map["fullAddress"] = deviceToken!!
        } else if (!TextUtils.isEmpty(identify)) {
            map["fullAddress"] = identify!!
        }
        //配置
        val configuration = Configuration()
        configuration.timeout = 30
        // The form goes out with no token header; LoginCallback stores the session the server
        // returns.
        EasyHttp.postForm(configuration, getBaseUrl() + "/login/app/phone", map, JsonResponseConverter(LoginResp::class.java), LoginCallback(username, callback))
    }

    internal class LoginCallback(private val username: String,
                                 private val callback: (Boolean, String, LoginRespData?) -> Unit) : RequestCallback<LoginResp> {
        override fun onResponse(response: Response, resp: LoginResp?) {
            // Login data and username are saved before the callback runs, so code it triggers
            // reads the new session from AppSettings.
            if (resp != null && resp.isSuccessful && resp.data != null) {
                AppSettings.saveLoginData(resp.data!!)
                AppSettings.saveUsername(username)
                callback(true, "", resp.data)
            } else {
                // The server's msg is passed on when a reply arrived; a null reply or missing msg
                // gives the fixed failure text.
                callback(false, resp?.msg ?: "登录失败", null)
            }
        }

        override fun onError(t: Throwable) {
            Logger.w("HttpUtil", "登录失败：${t.message}")
            callback(false, "登录失败", null)
        }
    }

    /**
     * Logs in again with the stored token instead of a phone code, sending the same device fields
     * as login.
     */
    fun loginWithToken(callback: (Boolean) -> Unit) {
        val map = commonParams()
        map["isCharge"] = AppSettings.isCharge
        val app: MyApplication = MyApplication.getInstance()
        val identify = app.getUserIdentifier()
        if (!TextUtils.isEmpty(identify)) {
            map["address"] = identify!!
        }
        val deviceToken = app.getDeviceToken()
        if (!TextUtils.isEmpty(deviceToken)) {
            map["fullAddress"] = deviceToken!!
        } else if (!TextUtils.isEmpty(identify)) {
            map["fullAddress"] = identify!!
        }
        val configuration = Configuration()
        configuration.timeout = 20
        configuration.headers = HashMap()
        val token = AppSettings.token
        // Only a null token ends the call here, and the fields built above are then dropped.
        if (token == null) {
            callback(false)
            return
        }
        configuration.headers["token"] = token
        EasyHttp.postForm(configuration, getBaseUrl() + "/login/app/token", map, JsonResponseConverter(LoginResp::class.java), TokenLoginCallback(callback))
    }

    internal class TokenLoginCallback(private val callback: (Boolean) -> Unit) : RequestCallback<LoginResp> {
        override fun onResponse(response: Response, resp: LoginResp?) {
            if (resp != null && resp.isSuccessful && resp.data != null) {
                // Only the login data is refreshed; the stored username stays as it was.
                AppSettings.saveLoginData(resp.data!!)
                callback(true)
            } else {
                callback(false)
                Logger.w("HttpUtil", "token登录失败：${resp?.msg}")
            }
        }

        override fun onError(t: Throwable) {
            callback(false)
            Logger.w("HttpUtil", "token登录失败：${t.message}")
        }
    }

    /********************************  普通请求  ********************************/
    fun <T> get(path: String, converter: Converter<ResponseBody, T>, callback: NetCallback<T>,
                isSkipToken: Boolean = false) {
        // The callback is a NetCallback, so expired or invalid tokens in the reply are handled
        // there before onSuccess.
        val configuration: Configuration = createConfiguration()
        if (!isSkipToken) {
            if (!attachToken(configuration.headers, callback)) {
                return
            }
        }
        // path is joined straight onto the base URL, so it must start with a slash: "/app/config"
        // becomes getBaseUrl() + "/app/config".
        EasyHttp.get(configuration, getBaseUrl() + path, converter, callback)
    }

    fun <T> postParams(path: String, params: Map<String, Any?>, converter: Converter<ResponseBody, T>, callback: NetCallback<T>,
                       isSkipToken: Boolean = false) {
        val configuration: Configuration = createConfiguration()
        if (!isSkipToken) {
            if (!attachToken(configuration.headers, callback)) {
                return
            }
        }
        // params go as form fields; postBody sends a JSON string instead.
        EasyHttp.postForm(configuration, getBaseUrl() + path, params, converter, callback)
    }

    fun <T> postBody(path: String, body: String, converter: Converter<ResponseBody, T>, callback: NetCallback<T>,
                     isSkipToken: Boolean = false) {
        val configuration: Configuration = createConfiguration()
        if (!isSkipToken) {
            if (!attachToken(configuration.headers, callback)) return
        }
        EasyHttp.postJson(configuration, getBaseUrl() + path, body, converter, callback)
    }

    /********************************  获取APP配置  ********************************/
    fun fetchAppConfig(force: Boolean = false) {
        val kv: MMKV = MMKV.defaultMMKV()
        // decodeLong returns 0 when nothing was stored yet, so the first run always passes the
        // time check and fetches.
        val lastTime = kv.decodeLong("last_get_config_time")
        val app = MyApplication.getInstance()
        // 未强制刷新且配置已就绪时，30分钟内不重复获取
        if (!force && app.isConfigReady() && (System.currentTimeMillis() - lastTime < 1800000)) {
            return
        }
        // Read before sending, so the config is marked ready only if an identifier existed then;
        // otherwise isConfigReady stays false and the next call fetches again regardless of the
        // timer.
        val hasUserIdentifier = !TextUtils.isEmpty(app.getUserIdentifier())
        val map = commonParams()
        val deviceToken = app.getDeviceToken()
        var isExactAddress = false
        // A device token is sent as address with isExactAddress true; otherwise the user
        // identifier is sent, empty when absent, with isExactAddress false.
        if (!deviceToken.isNullOrEmpty()) {
            map["address"] = deviceToken
            isExactAddress = true
        } else {
            val identify = app.getUserIdentifier()
            map["address"] = identify ?: ""
        }
        map["isExactAddress"] = isExactAddress
        map["isWifiConnected"] = NetworkUtils.isWifiConnected(app)
        // isSkipToken is true, so this request needs no stored token.
        postParams("/app/config", map, JsonResponseConverter(AppConfigResp::class.java), AppConfigCallback(app, hasUserIdentifier), true)
    }

    internal class AppConfigCallback(private val app: MyApplication, private val hasUserIdentifier: Boolean) : NetCallback<AppConfigResp>() {
        override fun onError(t: Throwable) {
            Logger.w("HttpUtil", "APP配置获取失败：${t.message}")
        }

        override fun onSuccess(resp: AppConfigResp) {
            if (resp.isSuccessful && resp.data != null) {
                AppSettings.saveAppConfig(resp.data!!)
                // initMobSdk runs after the config is saved, on each successful fetch.
                app.initMobSdk()
                if (hasUserIdentifier) {
                    app.setConfigReady(true)
                }
                Logger.d("HttpUtil", "APP配置：${JSON.toJSONString(resp.data)}")
                // The time is written only on success, so after a failed fetch the next call tries
                // again.
                MMKV.defaultMMKV().encode("last_get_config_time", System.currentTimeMillis())
            } else {
                Logger.w("HttpUtil", "APP配置获取失败：${resp.msg}")
            }
        }
    }
}
