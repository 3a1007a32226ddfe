/*
 * Drives HttpUtil's login, token and app-config calls against a backend started fresh for each
 * test, while EventBus String events are recorded throughout. Answers arrive through callbacks on
 * the main looper, so each step pumps it with runMainUntil before asserting. Some tests restart
 * the server with edited data partway through to change what the next call receives.
 */
package com.ixbenex.lovers.net

import android.os.Looper
import backend.BackendServer
import com.ixbenex.lovers.MyApplication
import com.ixbenex.lovers.StringEvents
import com.ixbenex.lovers.data.entity.AppConfig
import com.ixbenex.lovers.data.entity.LoginRespData
import com.ixbenex.lovers.helper.AppSettings
import com.ixbenex.lovers.runMainUntil
import com.ixbenex.lovers.startBackend
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Login, token and app config calls against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class HttpUtilTest {
    /**
     * Nullable var because tests swap in a server serving edited data; tearDown stops whichever
     * one is current.
     */
    private var server: BackendServer? = null
    private val recorder = StringEvents()

    @Before
    fun setUp() {
        server = startBackend()
        EventBus.getDefault().register(recorder)
    }

    @After
    fun tearDown() {
        server?.stop()
        EventBus.getDefault().unregister(recorder)
    }

    private fun loginAs(token: String) = AppSettings.saveLoginData(LoginRespData().also { it.token = token })

    @Test
    fun phoneLoginSavesTheLoginOrGivesTheServersMessage() {
        var result: Pair<Boolean, String>? = null
        // Code "12" is refused: the callback gets false with the server's message and no token is
        // stored.
        HttpUtil.login("13800000001", "12") { ok, msg, _ -> result = ok to msg }
        runMainUntil { result != null }
        assertEquals(false to "验证码错误", result)
        assertNull(AppSettings.token)

        var data: LoginRespData? = null
        // Code "2468" succeeds, and the saved login carries user 1, the returned token and the
        // phone number as username.
        HttpUtil.login("13800000001", "2468") { ok, _, loginData -> if (ok) data = loginData }
        runMainUntil { data != null }
        assertEquals(1L, AppSettings.getLoginData()!!.userInfo!!.id)
        assertEquals(data!!.token, AppSettings.token)
        assertEquals("13800000001", AppSettings.username)
    }

    @Test
    fun tokenLoginAndCheckPassAValidTokenAndForceARefusedOneOffline() {
        var ok: Boolean? = null
        HttpUtil.checkTokenExpires(false) { ok = it }
        assertEquals(false, ok) // no token: answered at once, without a request

        loginAs("token-user-1")
        ok = null
        HttpUtil.loginWithToken { ok = it }
        runMainUntil { ok != null }
        assertTrue(ok!!)
        ok = null
        HttpUtil.checkTokenExpires(false) { ok = it }
        runMainUntil { ok != null }
        assertTrue(ok!!)

        // A refused token gives false either way, but only the call passing false posts the
        // forced-offline event; passing true suppresses it.
        loginAs("token-expired")
        ok = null
        HttpUtil.checkTokenExpires(true) { ok = it }
        runMainUntil { ok != null }
        assertFalse(ok!!)
        assertEquals(emptyList<String>(), recorder.events)
        ok = null
        HttpUtil.checkTokenExpires(false) { ok = it }
        runMainUntil { ok != null }
        assertFalse(ok!!)
        assertEquals(listOf("example.server.location.ACTION_ON_FORCED_TO_GO_OFFLINE"), recorder.events)
    }

    /**
     * Each MobSDK log line carries the app key after "appKey = ", so the list holds one key per
     * initialisation.
     */
    private fun mobSdkInits() = ShadowLog.getLogsForTag("MobSDK").map { it.msg.substringAfter("appKey = ") }

    @Test
    fun appConfigIsSavedInitialisesMobSdkOnceAndIsThrottledForThirtyMinutes() {
        HttpUtil.fetchAppConfig()
        runMainUntil { AppSettings.getAppConfig() != null }
        assertEquals("1234567", AppSettings.getAppConfig()!!.smsTemplateCode)
        assertEquals(listOf("key-from-config"), mobSdkInits())

        // A config that is not ready is fetched again on every call.
        server!!.stop()
        // The server now sends a different template code; the second fetch replaces the saved
        // config, but MobSDK is not initialised again.
        server = startBackend { it.getJSONObject("appConfig")["smsTemplateCode"] = "7654321" }
        HttpUtil.fetchAppConfig()
        runMainUntil { AppSettings.getAppConfig()!!.smsTemplateCode == "7654321" }
        assertEquals(listOf("key-from-config"), mobSdkInits())

        // With a user identifier the config becomes ready, and a ready config is held back unless forced.
        MyApplication.getInstance().setUserIdentifier("device-1")
        HttpUtil.fetchAppConfig()
        runMainUntil { MyApplication.getInstance().isConfigReady() }
        // An empty config is saved so that any later fetch would show. After 300 ms and a looper
        // pass smsTemplateCode is still null, so the unforced call changed nothing.
        AppSettings.saveAppConfig(AppConfig())
        HttpUtil.fetchAppConfig()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(AppSettings.getAppConfig()!!.smsTemplateCode)

        // Forcing bypasses the hold and brings back the server's value.
        HttpUtil.fetchAppConfig(true)
        runMainUntil { AppSettings.getAppConfig()!!.smsTemplateCode == "7654321" }
    }

    @Test
    fun mobSdkFallsBackToTheDefaultApp() {
        server!!.stop()
        // With mobTechApp removed from the config, MobSDK is initialised with the default key.
        server = startBackend { it.getJSONObject("appConfig").remove("mobTechApp") }
        HttpUtil.fetchAppConfig()
        runMainUntil { AppSettings.getAppConfig() != null }
        assertEquals(listOf("default-app-key"), mobSdkInits())
    }
}
