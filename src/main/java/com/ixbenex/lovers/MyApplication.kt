/*
 * The Application class. In the main process only, it sets up storage, logging and activity
 * tracking, then requests the ad configuration from the server; JPush starts in every process. It
 * counts started activities to detect moves between foreground and background, and posts a
 * matching EventBus string for each move. When the app returns after more than two minutes away,
 * it may show a splash ad. The ad config arrives asynchronously: the provider is initialized first
 * and the config is stored 200 ms later, and isTimeout is false until then.
 */
package com.ixbenex.lovers

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.fastjson.JSON
import com.github.lorsavan.base.AppHolder
import com.github.lorsavan.util.Logger
import com.github.lorsavan.util.SystemUtils
import com.github.http.converter.JsonResponseConverter
import com.mob.MobSDK
import com.tencent.mmkv.MMKV
import com.ixbenex.lovers.data.entity.AdResp
import com.ixbenex.lovers.data.entity.AppShareInfo
import com.ixbenex.lovers.data.entity.MobTechApp
import com.ixbenex.lovers.helper.AdManager
import com.ixbenex.lovers.helper.AppSettings
import com.ixbenex.lovers.net.HttpUtil
import com.ixbenex.lovers.net.NetCallback
import com.ixbenex.lovers.router.AdData
import com.ixbenex.lovers.router.AdProvider
import app.util.appendThrowableMessageAndLogCommonsError
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MyApplication : Application(), Application.ActivityLifecycleCallbacks, AdProvider.AdStatus {
    companion object {
        /**
         * Set at the start of onCreate. getInstance throws NullPointerException if it is called
         * before that.
         */
        private var instance: MyApplication? = null

        fun getInstance(): MyApplication {
            return instance!!
        }
    }

    private var adConfig: AdData? = null

    /**
     * Becomes true once the ad-config request ends, whether it succeeded, failed or errored. On
     * success it changes only after the 200 ms delay.
     */
    private var adShown = false

    /**
     * Started activities minus stopped ones. A move from 0 to 1 marks entry to the foreground.
     */
    private var activityCount: Int = 0

    private var debugMode: Boolean = false

    /**
     * 是否处于前台
     */
    private var foreground: Boolean = true
    /**
     * Updated on every activity start and on each move to the background, so the two-minute splash
     * check measures time since the later of the two.
     */
    private var lastBackgroundTime: Long = 0
    private val executor = Executors.newCachedThreadPool()

    @Autowired
    @JvmField
    var adProvider: AdProvider? = null

    /**
     * 用户标识
     */
    private var userIdentifier: String? = null

    /**
     * device token
     */
    private var deviceToken: String? = null

    /**
     * 配置信息是否已经读取
     */
    private var configReady: Boolean = false

    /**
     * 分享信息
     */
    private var shareInfo: AppShareInfo? = null
    private var tag: String = ""
    private var mobInited: Boolean = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        // getProcessName returns null when no running process matches, and then this block is
        // skipped too. Only the process whose name equals the package name sets up MMKV, logging
        // and ad loading.
        if (packageName == getProcessName()) {
            MMKV.initialize(this)
            AppHolder.init(this)
            // 设置日志是否输出
            var count = MMKV.defaultMMKV().decodeInt("log_enable_count")
            // A stored count of 3 turns logging on and leaves 2 for the next launch. A count of 1
            // turns it on and removes the key. A debuggable APK with no stored count reaches -1
            // after the decrement, which only removes the absent key.
            if (SystemUtils.isApkDebuggable(this) || count > 0) {
                Logger.setPrintLevel(62)
                c.a.a.a.c.a.q()
                c.a.a.a.c.a.p()
                // Each launch uses up one count; the key is removed when none is left.
                if (--count <= 0) {
                    MMKV.defaultMMKV().remove("log_enable_count")
                } else {
                    MMKV.defaultMMKV().encode("log_enable_count", count)
                }
            }
            c.a.a.a.c.a.j(this)
            c.a.a.a.c.a.i().k(this)

            registerActivityLifecycleCallbacks(this)
            // 加载广告配置
            fetchAdConfig()
        }

        // JPush SDK初始化
        JPushInterface.setDebugMode(isDebuggable())
        JPushInterface.init(this)
    }

    /**
     * True only when a current activity exists, READ_PHONE_STATE is granted, and the system would
     * not show a rationale for it. With no activity, the permission is not checked at all.
     */
    override fun isAvailable(): Boolean {
        val homeActivity = AppHolder.getInstance().getCurrentActivity()
        return if (homeActivity == null) {
            false
        } else {
            val permission = Manifest.permission.READ_PHONE_STATE
            val status = ContextCompat.checkSelfPermission(homeActivity, permission)

            status == PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(homeActivity, permission)
        }
    }

    override fun isExpired(): Boolean {
        return isDebuggable()
    }

    override fun getPlatformName(): String {
        return AppSettings.channel
    }

    /**
     * Ads run only when the user is not ad-free, the app config does not set showAd to false, and
     * the server config enables ads. A missing app config or a null showAd passes the second test.
     * adConfig is null until the delayed save, so this returns false before that.
     */
    override fun isTimeout(): Boolean {
        return !AppSettings.isAdFree &&
                AppSettings.getAppConfig()?.showAd != false &&
                adConfig?.isAdEnabled == true
    }

    /**
     * 服务器端设置的广告配置
     */
    fun getAdConfig(): AdData? {
        return adConfig
    }

    fun isAdShown(): Boolean {
        return adShown
    }

    fun getShareInfo(): AppShareInfo? {
        return shareInfo
    }

    fun isConfigReady(): Boolean {
        return configReady
    }

    fun getDeviceToken(): String? {
        return deviceToken
    }

    fun getUserIdentifier(): String? {
        return userIdentifier
    }

    /**
     * 是否是debug模式
     */
    fun isDebuggable(): Boolean {
        return debugMode || SystemUtils.isApkDebuggable(this)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Starts are counted only in the main process, while onActivityStopped decrements in every
        // process.
        if (packageName == getProcessName()) {

            if (isTimeout()) {
                if (!foreground) { // 从后台回到前台可能会显示广告
                    // If the app went to the background at t = 0 and an activity starts at t =
                    // 150000, then 150000 > 120000 and a splash ad is shown. foreground starts as
                    // true, so the first launch never reaches this.
                    val curTime = System.currentTimeMillis() - lastBackgroundTime
                    // 超过2分钟显示开屏广告
                    if (curTime > 2*60*1000) AdManager.showSplashAd(activity)
                }
            }
            // This is reset after the check, so a start while already in the foreground only
            // refreshes the time.
            lastBackgroundTime = System.currentTimeMillis()

            if ((++activityCount) == 1) {
                // App进入前台
                foreground = true
                EventBus.getDefault().post("tech.mkcx.location.ACTION_ON_APP_ENTER_FOREGROUND")
            }
        }

    }

    override fun onActivityStopped(activity: Activity) {
        // Any value at or below zero after the decrement counts as a move to the background: it
        // posts the event and records the time used by the splash check.
        if ((--activityCount) <= 0) {
            // App返回背景
            foreground = false
            EventBus.getDefault().post("tech.mkcx.location.ACTION_ON_APP_BACK_TO_BACKGROUND")
            lastBackgroundTime = System.currentTimeMillis()
        }
    }

    val executorService: ExecutorService
        get() = executor

    // Application has a static getProcessName() with the same JVM signature.
    @JvmName("findProcessName")
    private fun getProcessName(): String? {
        // Scans the running processes for this pid and returns that process's name, or null when
        // none matches.
        val pid = Process.myPid()
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = am.runningAppProcesses
        for (processInfo in runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName
            }
        }
        return null
    }

    /**
     * 是否处于前台
     */
    fun isForeground(): Boolean {
        return foreground
    }

    /**
     * 设置广告配置
     */
    fun setAdConfig(adConfig: AdData?) {
        this.adConfig = adConfig
    }

    fun setAdShown(adShown: Boolean) {
        this.adShown = adShown
    }

    fun setShareInfo(shareInfo: AppShareInfo?) {
        this.shareInfo = shareInfo
    }

    fun setConfigReady(configReady: Boolean) {
        this.configReady = configReady
    }

    /**
     * 设置设备token
     */
    fun setDeviceToken(deviceToken: String?) {
        this.deviceToken = deviceToken
    }

    /**
     * 设置用户标识
     */
    fun setUserIdentifier(userIdentifier: String?) {
        this.userIdentifier = userIdentifier
    }

    /**
     * 设置是否为debug模式
     */
    fun setDebugMode(debugMode: Boolean) {
        this.debugMode = debugMode
    }

    fun getTag(): String = tag
    fun setTag(tag: String) {
        this.tag = tag
    }

    /**
     * Locking on the application makes concurrent calls initialize MobSDK once. The server's key
     * and secret are used only if both are non-empty; otherwise the default pair is used, and !!
     * throws if there is no default.
     */
    fun initMobSdk() {
        synchronized(this) {
            if (!this.mobInited) {
                var mobTechApp: MobTechApp? = AppSettings.getAppConfig()?.mobTechApp
                if (TextUtils.isEmpty(mobTechApp?.appKey) || TextUtils.isEmpty(mobTechApp?.appSecret)) {
                    mobTechApp = AppSettings.getDefaultMobTechApp()
                }
                MobSDK.init(this, mobTechApp!!.appKey, mobTechApp.appSecret)
                mobInited = true
            }
        }
    }

    /**
     * On success, the provider is initialized at once and adConfig is saved 200 ms later. On a
     * failed response or an error, only adShown is set, so adConfig keeps its earlier value and
     * isTimeout stays false while it is null.
     */
    private fun fetchAdConfig() {
        // 从服务器加载广告配置
        val params = HashMap<String, Any>()
        params["appId"] = AppSettings.appId
        params["version"] = AppSettings.version
        params["channel"] = AppSettings.channel
        HttpUtil.postParams(
            "/ad/config", params, JsonResponseConverter(AdResp::class.java),
            object : NetCallback<AdResp>() {
                override fun onSuccess(resp: AdResp) {
                    if (resp.isSuccessful) {
                        Logger.d(
                            "AdDebug",
                            "服务器广告配置：" + JSON.toJSONString(resp.data ?: "{}")
                        )
                        val data = resp.data
                        // initialize runs only when data is non-null and adProvider has been
                        // injected. The delayed save below still runs when data is null.
                        data?.apply {
                            adProvider?.let { mAdProvider ->
                                    mAdProvider.initialize(
                                        this@MyApplication,
                                        this@MyApplication,
                                        this
                                    )
                            }
                        }

                        // 延迟200毫秒后保存广告配置
                        Handler().postDelayed(object : Runnable {
                            // Runs on the looper of the thread that created the Handler in
                            // onSuccess, so that thread must have a Looper. Until this runs,
                            // isTimeout still sees the old adConfig.
                            override fun run() {
                                setAdConfig(data)
                                setAdShown(true)
                            }
                        }, 200)
                    } else {
                        setAdShown(true)
                        Logger.e(
                            "AdDebug",
                            "服务器广告配置获取失败：" + resp.msg
                        )
                    }
                }

                // The logged text is the prefix followed by the throwable's message, or by null
                // when there is none.
                override fun onError(t: Throwable) {
                    setAdShown(true)
                    t.appendThrowableMessageAndLogCommonsError(
                        StringBuilder().append("服务器广告配置获取失败："),
                        "AdDebug"
                    )
                }
            }, true
        )
    }
}
