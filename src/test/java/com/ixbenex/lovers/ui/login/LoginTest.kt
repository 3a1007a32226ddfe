/*
 * Tests the login flow against the local backend. It covers the launch route to login, the policy
 * dialog and its effect on the agreement box, the send-code checks and countdown, SMS error codes
 * turned into toasts, the login input checks and a successful login, token auto-login and its
 * refusal, and the policy links. The server starts once for the whole class. activity is created
 * lazily on first use, and JUnit makes a new instance per test, so each test that touches it gets
 * its own login screen. click idles the main looper, so a toast caused by a click can be read
 * right after.
 */
package com.ixbenex.lovers.ui.login

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import cn.priravan.loc.ui.main.MainActivity
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.ixbenex.lovers.R
import com.ixbenex.lovers.data.entity.LoginRespData
import com.ixbenex.lovers.helper.AppSettings
import com.ixbenex.lovers.launchApp
import com.ixbenex.lovers.runMainUntil
import com.ixbenex.lovers.startBackend
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built on first use, so tests that never touch it, such as the launch test, create no extra
     * login screen.
     */
    private val activity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    /**
     * Gives null when no toast has been shown since the last reset. The check that a second send
     * shows nothing relies on this.
     */
    private val toast get() = ShadowToast.getTextOfLatestToast()

    /**
     * Only sets the text, without idling, because typing alone queues nothing the tests wait for.
     */
    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    /**
     * Looks up a view in the most recently shown dialog, which is the policy dialog the login
     * screen opens when it starts.
     */
    private fun policyDialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    /**
     * Takes the next recorded activity start off the shadow application's queue, so each call
     * consumes one start.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun aFreshStartOpensTheLoginScreenWhosePolicyDialogChecksTheAgreement() {
        // On a fresh start the launch screen finishes itself and starts LoginActivity.
        assertTrue(launchApp().get().isFinishing)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        // Each pair is a policy-dialog button and the agreement state it should leave: declining
        // keeps the box unchecked, agreeing checks it. A new login screen is built for each pair
        // so that each has its own dialog.
        for ((button, checked) in listOf(R.id.tvNegative to false, R.id.tvPositive to true)) {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(button).performClick()
            shadowOf(getMainLooper()).idle()
            assertFalse(dialog.isShowing)
            assertEquals(checked, login.findViewById<CheckBox>(R.id.cbAgree).isChecked)
        }
    }

    @Test
    fun sendCodeChecksTheNumberAndCountsDown() {
        val label = activity.findViewById<TextView>(R.id.tvSendCode)
        assertEquals("获取验证码", label.text)
        click(R.id.tvSendCode)
        assertEquals("手机号不能为空", toast)
        type(R.id.etPhone, "12345678901")
        click(R.id.tvSendCode)
        // An 11-digit number can still fail the number check, which gives a different toast from
        // an empty field.
        assertEquals("手机号错误", toast)

        type(R.id.etPhone, "13800000001")
        click(R.id.tvSendCode)
        // Sending completes asynchronously, so the test waits for the success toast and then for
        // the countdown label. Both 60 and 59 are accepted in case a tick has already passed.
        runMainUntil { toast == "验证码发送成功" }
        runMainUntil { label.text == "60" || label.text == "59" }
        ShadowToast.reset()
        click(R.id.tvSendCode)
        // A second tap during the countdown must send nothing. After a reset and 100 ms for any
        // background work, the latest toast is still null.
        Thread.sleep(100)
        shadowOf(getMainLooper()).idle()
        assertNull(toast)

        // Backdating the stored last send time by 61 seconds, which is past the 60-second
        // countdown, makes the label return to its prompt. This shows the countdown is driven by
        // this stored time.
        MMKV.defaultMMKV().encode("sms_last_send_time", System.currentTimeMillis() - 61_000)
        runMainUntil { label.text == "获取验证码" }
    }

    @Test
    fun smsServiceErrorsBecomeToasts() {
        // smsHandler is private, so reflection fetches the view model's SMS callback in order to
        // feed it errors directly.
        val field = LoginViewModel::class.java.getDeclaredField("smsHandler").apply { isAccessible = true }
        val viewModel = ViewModelProvider(activity).get(LoginViewModel::class.java)
        val handler = field.get(viewModel) as EventHandler
        // Each status in the error's JSON text has its own toast. An unlisted status such as 999
        // falls back to the send-failure text.
        for ((status, text) in listOf(457 to "手机号错误", 464 to "验证码发送失败", 467 to "验证码无法验证", 468 to "验证码错误", 999 to "验证码发送失败")) {
            handler.afterEvent(SMSSDK.EVENT_GET_VERIFICATION_CODE, 0, Throwable("""{"status":$status}"""))
            shadowOf(getMainLooper()).idle()
            assertEquals(text, toast)
        }
        // The loop ended on the send-failure text, so resetting first means the next check can
        // only pass on a new toast.
        ShadowToast.reset()
        // An error message that is not JSON still gives the send-failure toast.
        handler.afterEvent(SMSSDK.EVENT_GET_VERIFICATION_CODE, 0, Throwable("not json"))
        shadowOf(getMainLooper()).idle()
        assertEquals("验证码发送失败", toast)
    }

    @Test
    fun loginChecksItsInputThenLogsInOrShowsTheServersMessage() {
        click(R.id.btnLogin)
        assertEquals("手机号不能为空", toast)
        type(R.id.etPhone, "13800000001")
        click(R.id.btnLogin)
        assertEquals("验证码不能为空", toast)
        type(R.id.etCode, "12")
        click(R.id.btnLogin)
        // The checks run in order: phone, then code, then agreement. Each refusal only shows a
        // toast.
        assertEquals("请先同意页面底部的《用户协议》和《隐私政策》", toast)
        // The progress view stays hidden, so none of the refused attempts started a request.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)

        click(R.id.cbAgree)
        // With the agreement ticked, the 2-digit code reaches the server. The server accepts only
        // 4 to 6 digits, so it returns the code-error message and no token is saved.
        click(R.id.btnLogin)
        runMainUntil { toast == "验证码错误" }
        assertNull(AppSettings.token)

        type(R.id.etCode, "1234")
        // 1234 passes the server's 4-to-6-digit rule, so the login succeeds, the screen finishes
        // and MainActivity is the next start.
        click(R.id.btnLogin)
        runMainUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(1L, AppSettings.getLoginData()!!.userInfo!!.id)
        // A successful login also sets the auto_login flag that the next launch reads.
        assertTrue(MMKV.defaultMMKV().decodeBool("auto_login"))
    }

    @Test
    fun theNextStartLogsInWithTheTokenAndARefusedOneGoesToLogin() {
        MMKV.defaultMMKV().encode("auto_login", true)
        AppSettings.saveLoginData(LoginRespData().apply { token = "token-user-1" })
        val main = launchApp().get()
        // The saved data had only a token. userInfo appears once the token login at startup has
        // succeeded.
        runMainUntil { AppSettings.getLoginData()!!.userInfo != null }
        assertFalse(main.isFinishing)
        // The forced-offline event must close the main screen, as the assertion right after
        // checks.
        EventBus.getDefault().post("example.server.location.ACTION_ON_FORCED_TO_GO_OFFLINE")
        assertTrue(main.isFinishing)

        // The server refuses a token it does not know (402) as well as one past its expiry (401).
        // Either refusal must send the app to the login screen.
        AppSettings.saveLoginData(LoginRespData().apply { token = "token-expired" })
        val refused = launchApp().get()
        runMainUntil { refused.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun theLinksOpenTheirPages() {
        val pages = listOf(R.id.tvPrivacyPolicy, R.id.tvUserAgreement).map {
            click(it)
            // Each link starts an intent that wraps another in EXTRA_INTENT, as a chooser does.
            // The inner intent's data string is the page.
            nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.dataString
        }
        // The user-agreement link inside the policy dialog must open the same page as the screen's
        // own user-agreement link.
        policyDialogButton(R.id.tvUserAgree).performClick()
        val fromDialog = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.dataString
        assertEquals(
            listOf("https://docs.example/privacy.html", "https://docs.example/agreement.html", "https://docs.example/agreement.html"),
            pages + fromDialog
        )
    }
}
