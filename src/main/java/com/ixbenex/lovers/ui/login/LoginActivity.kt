/*
 * Wires the login screen to a LoginViewModel by hand. The two text fields are bound both ways
 * through bindText, the other LiveData values are observed into view states, and clicks go to
 * view-model methods. The view model is added as an observer of this screen's lifecycle. A
 * one-shot loginEvent opens MainActivity and finishes this screen. When the policy dialog is
 * agreed to, it ticks agreeChecked.
 */
package com.ixbenex.lovers.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import cn.priravan.loc.ui.main.MainActivity
import com.ixbenex.lovers.R

/**
 * Phone and SMS-code login; the privacy policy is shown as the screen opens.
 */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        val viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // This registration is what makes the view model receive the lifecycle callbacks it
        // implements.
        lifecycle.addObserver(viewModel)

        bindText(findViewById(R.id.etPhone), viewModel.phone)
        bindText(findViewById(R.id.etCode), viewModel.code)
        val tvSendCode = findViewById<TextView>(R.id.tvSendCode)
        viewModel.sendText.observe(this) { tvSendCode.text = it }
        // The method references need view-model methods that take a View.
        tvSendCode.setOnClickListener(viewModel::requestSmsCode)
        val cbAgree = findViewById<CheckBox>(R.id.cbAgree)
        viewModel.agreeChecked.observe(this) { cbAgree.isChecked = it }
        cbAgree.setOnClickListener(viewModel::toggleAgreement)
        val layoutAgreement = findViewById<View>(R.id.layoutAgreement)
        viewModel.agreementVisible.observe(this) { layoutAgreement.visibility = if (it) View.VISIBLE else View.GONE }
        findViewById<View>(R.id.btnLogin).setOnClickListener(viewModel::login)
        findViewById<View>(R.id.tvUserAgreement).setOnClickListener(viewModel::openUserAgreement)
        findViewById<View>(R.id.tvPrivacyPolicy).setOnClickListener(viewModel::openPrivacyPolicy)
        val progress = findViewById<View>(R.id.progress)
        viewModel.loading.observe(this) { progress.visibility = if (it) View.VISIBLE else View.GONE }
        // Event hands out its content only once. A LiveData value re-delivered to a new observer
        // after a configuration change therefore does not open MainActivity again.
        viewModel.loginEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }

        PolicyDialog(this).apply {
            // Declining leaves agreeChecked as it was.
            listener = { agree -> if (agree) viewModel.agreeChecked.value = true }
        }.show()
    }

    private fun bindText(editText: EditText, data: MutableLiveData<String>) {
        // The equality check stops a loop. setText fires afterTextChanged, which writes the same
        // value back to data. It also keeps the cursor from jumping while the user types.
        data.observe(this) { if (it != editText.text.toString()) editText.setText(it) }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                data.value = s.toString()
            }
        })
    }
}
