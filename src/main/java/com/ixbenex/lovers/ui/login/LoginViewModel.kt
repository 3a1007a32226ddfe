/*
 * Drives a phone-and-SMS-code login screen: the phone and code fields are checked, then sent
 * through HttpUtil.login, and each success publishes a new Event on loginEvent. Code requests go
 * through SMSSDK, and its results arrive in smsHandler, which moves them to the main thread before
 * touching LiveData. A timer started in onCreate keeps rewriting sendText from the last successful
 * send time saved in MMKV. requestSmsCode proceeds only while sendText holds the ready label, so
 * the 60-second cooldown survives the screen being recreated. onCreate and onDestroy pair up to
 * start and release both the timer and the SMS handler registration.
 */
package com.ixbenex.lovers.ui.login

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import cn.priravan.common.base.entity.AbstractTimer
import com.github.lorsavan.util.Logger
import com.github.lorsavan.util.ToastUtils
import com.tencent.mmkv.MMKV
import com.ixbenex.lovers.entity.Event
import com.ixbenex.lovers.helper.AdManager
import com.ixbenex.lovers.helper.AppHelper
import com.ixbenex.lovers.helper.AppSettings
import com.ixbenex.lovers.net.HttpUtil
import com.ixbenex.lovers.ui.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject

class LoginViewModel : BaseViewModel() {

    /**
     * Starts from AppSettings.username, which may be null or empty; the emptiness checks in login
     * and requestSmsCode catch that case.
     */
    var phone = MutableLiveData<String>().apply { value = AppSettings.username }
    var code = MutableLiveData<String>()

    /**
     * Each tick recomputes sendText from the stored send time instead of counting down a field, so
     * the shown value stays right however the ticks are spaced.
     */
    private val timer = object : AbstractTimer(true) {
        override fun onTick() {
            updateSendText()
        }
    }
    /**
     * Holds either the ready label or the seconds left, such as "45". It stays null until the
     * first tick, and requestSmsCode ignores taps during that time.
     */
    val sendText = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val loginEvent = MutableLiveData<Event<Unit>>()

    val agreeChecked = MutableLiveData<Boolean>().apply { value = false }

    val agreementVisible = MutableLiveData<Boolean>().apply { value = true }

    fun toggleAgreement(v: View) {
        // agreeChecked starts as false and is written only here, so the !! never meets null.
        agreeChecked.value = !agreeChecked.value!!
    }

    /**
     * Checks run in the order phone, code, agreement. The first check that fails shows its toast
     * and stops, and the request is sent only after all three pass.
     */
    fun login(v: View) {
        if (TextUtils.isEmpty(phone.value)) {
            ToastUtils.showShort("手机号不能为空")
            return
        }
        if (TextUtils.isEmpty(code.value)) {
            ToastUtils.showShort("验证码不能为空")
            return
        }
        if (agreeChecked.value == false) {
            ToastUtils.showShort("请先同意页面底部的《用户协议》和《隐私政策》")
            return
        }
        // loading stays true until the HttpUtil callback clears it, whether the call succeeds or
        // fails.
        loading.value = true
        HttpUtil.login(phone.value!!, code.value!!) { flag, msg, data ->
            loading.value = false
            if (flag) {
                if (data?.register == true) {
                    // newly registered accounts need no extra handling here
                }
                // Saves the auto_login flag in the default MMKV store before the event fires, so
                // observers reacting to loginEvent already see it set.
                MMKV.defaultMMKV().encode("auto_login", true)
                loginEvent.value = Event(Unit)
            } else {
                ToastUtils.showShort(msg)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        timer.start(0, 100)
        // This registration pairs with the unregister in onDestroy; without it, SMSSDK results
        // never reach smsHandler.
        SMSSDK.registerEventHandler(smsHandler)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        timer.stop()
        SMSSDK.unregisterEventHandler(smsHandler)
    }

    private fun updateSendText() {
        // decodeLong gives 0 when nothing is stored, so before any send the seconds value is huge
        // and the ready label shows.
        val last = MMKV.defaultMMKV().decodeLong("sms_last_send_time")
        // Example: a last send 15,000 ms ago gives 15 seconds, so sendText becomes "45". At 60,000
        // ms or more it returns to the ready label.
        val seconds = (System.currentTimeMillis() - last) / 1000
        // a new code may be requested 60 seconds after the last one
        if (seconds >= 60) {
            sendText.value = "获取验证码"
        } else {
            sendText.value = "${60 - seconds}"
        }
    }

    fun requestSmsCode(v: View) {
        // Comparing against the ready label acts as the cooldown gate and drops taps while the
        // countdown runs.
        if (sendText.value != "获取验证码") {
            return
        }
        if (TextUtils.isEmpty(phone.value)) {
            ToastUtils.showShort("手机号不能为空")
            return
        }
        if (AppHelper.phoneValidator.isPhoneNumber(phone.value)) {
            loading.value = true
            // A configured template code is passed to the three-argument overload; with none, the
            // two-argument call is used. Both calls send country code 86.
            val templateCode = AppSettings.getAppConfig()?.smsTemplateCode
            if (TextUtils.isEmpty(templateCode)) {
                SMSSDK.getVerificationCode("86", phone.value)
            } else {
                SMSSDK.getVerificationCode(templateCode, "86", phone.value)
            }
        } else {
            ToastUtils.showShort("手机号错误")
        }
    }


    private val smsHandler = object : EventHandler() {
        // afterEvent can arrive off the main thread, and LiveData.value may only be set on the
        // main thread, so the whole body is posted there.
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                // A Throwable payload counts as an error. Its message is expected to be a JSON
                // object carrying an integer status.
                if (data is Throwable) {
                    loading.value = false
                    data.message?.let {
                        try {
                            val obj = JSONObject(it)
                            Logger.w("LoginViewModel", "mob error: $obj")
                            // Listed statuses map to specific toasts. Unlisted ones also log a
                            // warning and fall back to the generic send-failure text.
                            when (obj.getInt("status")) {
                                457,
                                603 -> {
                                    ToastUtils.showShort("手机号错误")
                                }
                                463,
                                464,
                                465 -> {
                                    ToastUtils.showShort("验证码发送失败")
                                }
                                467 -> {
                                    ToastUtils.showShort("验证码无法验证")
                                }
                                472 -> {
                                    ToastUtils.showShort("验证码发送失败")
                                }
                                468 -> {
                                    ToastUtils.showShort("验证码错误")
                                }
                                477,
                                478 -> {
                                    ToastUtils.showShort("验证码发送失败")
                                }

                                else -> {
                                    Logger.w("LoginViewModel", "Mob平台受限了")
                                    ToastUtils.showShort("验证码发送失败")
                                }
                            }
                            // A parsed error stops here; if the message is null, not JSON or has
                            // no status, the generic send-failure toast below is shown.
                            return@Runnable
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    ToastUtils.showShort("验证码发送失败")
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    loading.value = false
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        MMKV.defaultMMKV().encode("sms_last_send_time", System.currentTimeMillis())
                        ToastUtils.showShort("验证码发送成功")
                    }
                }
            })
        }
    }


    fun openPrivacyPolicy(v: View) {
        AdManager.openWebPage(v.context,
            "https://docs.example/privacy.html",
            "隐私政策")
    }

    fun openUserAgreement(v: View) {
        AdManager.openWebPage(v.context,
            "https://docs.example/agreement.html",
            "用户协议")
    }
}
