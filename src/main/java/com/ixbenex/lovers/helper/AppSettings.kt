/*
 * Reads the app's identity from the package and its resources, and keeps the login data, the
 * username and the app config in the default MMKV store under fixed keys. Objects are stored as
 * JSON strings. token is derived from the login data on every read, so it follows saveLoginData at
 * once. Keys that were never written read back as null.
 */
package com.ixbenex.lovers.helper

import com.alibaba.fastjson.JSON
import com.ixbenex.lovers.MyApplication
import com.ixbenex.lovers.R
import com.ixbenex.lovers.data.entity.AppConfig
import com.ixbenex.lovers.data.entity.LoginRespData
import com.ixbenex.lovers.data.entity.MobTechApp
import com.tencent.mmkv.MMKV

/**
 * The app's identity for the backend and what it keeps between starts (login, username, app
 * config), in the MMKV store.
 */
object AppSettings {
    val version: String
        get() = MyApplication.getInstance().run { packageManager.getPackageInfo(packageName, 0).versionName ?: "" }

    const val channel = "official"

    val appName: String
        get() = MyApplication.getInstance().getString(R.string.app_name)

    const val appId = "lovers"

    const val isCharge = false

    /**
     * Set by a purchase, which this app has no way to make.
     */
    val isAdFree: Boolean
        get() = MMKV.defaultMMKV().decodeBool("ad_free")

    val token: String?
        get() = getLoginData()?.token

    val username: String?
        get() = MMKV.defaultMMKV().decodeString("username")

    /**
     * Null drops the saved login.
     */
    fun saveLoginData(data: LoginRespData?) {
        if (data == null) {
            MMKV.defaultMMKV().remove("login_data")
        } else {
            MMKV.defaultMMKV().encode("login_data", JSON.toJSONString(data))
        }
    }

    fun getLoginData(): LoginRespData? {
        // The JSON is parsed on every call, and each call returns a new object. Changing that
        // object stores nothing until it is passed back to saveLoginData.
        return MMKV.defaultMMKV().decodeString("login_data")?.let { JSON.parseObject(it, LoginRespData::class.java) }
    }

    fun saveUsername(username: String) {
        MMKV.defaultMMKV().encode("username", username)
    }

    fun saveAppConfig(config: AppConfig) {
        MMKV.defaultMMKV().encode("app_config", JSON.toJSONString(config))
    }

    fun getAppConfig(): AppConfig? {
        return MMKV.defaultMMKV().decodeString("app_config")?.let { JSON.parseObject(it, AppConfig::class.java) }
    }

    fun getDefaultMobTechApp(): MobTechApp {
        return MobTechApp().apply {
            appKey = "default-app-key"
            appSecret = "default-app-secret"
        }
    }
}
