/*
 * Shows the privacy policy in a WebView inside a dialog sized to the screen, and reports the
 * user's choice through listener. Both buttons dismiss the dialog before calling listener. The
 * user-agreement link opens a separate page through AdManager instead of loading into this
 * WebView.
 */
package com.ixbenex.lovers.ui.login

import android.app.Activity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.lorsavan.util.UiUtils
import com.github.zalrefen.dialog.BaseDialog
import com.ixbenex.lovers.R
import com.ixbenex.lovers.helper.AdManager

//隐私政策弹窗
class PolicyDialog(activity: Activity) : BaseDialog<PolicyDialog>(activity, R.layout.policy_dialog) {

    /**
     * Defaults to a no-op, so either button works even if a caller never sets it; assign it before
     * showing the dialog to receive the result.
     */
    var listener: (agree: Boolean) -> Unit = {}

    init {
        // Example: on a 1080 by 1920 display the dialog is 918 by 1152 pixels, and toInt drops any
        // fraction.
        setSize((UiUtils.getDisplayScreenWidth() * 0.85).toInt(), (UiUtils.getDisplayScreenHeight() * 0.6).toInt())
        contentView.findViewById<View>(R.id.tvNegative).setOnClickListener {
            // dismiss() runs before the listener in both handlers; the listener gets false here and true
            // for the positive button.
            dismiss()
            listener(false)
        }
        contentView.findViewById<View>(R.id.tvPositive).setOnClickListener {
            dismiss()
            listener(true)
        }
        contentView.findViewById<View>(R.id.tvUserAgree).setOnClickListener(AgreementClickListener(activity))
        val webView = contentView.findViewById<WebView>(R.id.webView)
        // Caching is off, so each dialog fetches the page fresh from the network.
        webView.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView.settings.setDisplayZoomControls(false)
        webView.settings.setUseWideViewPort(true)
        webView.setWebChromeClient(PolicyChromeClient())
        webView.settings.setBuiltInZoomControls(true)
        // Lets http subresources load inside the https page.
        webView.settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        webView.setWebViewClient(PolicyWebViewClient())
        webView.loadUrl("https://docs.example/privacy.html")
    }

    private class AgreementClickListener(private val activity: Activity) : View.OnClickListener{
        override fun onClick(view : View) {
            AdManager.openWebPage(activity,
                "https://docs.example/agreement.html",
                "用户协议")
        }
    }

    /**
     * Keeps the page's own navigation inside the dialog's WebView.
     */
    private class PolicyWebViewClient : WebViewClient() {
        /**
         * Returning false lets this WebView load the link itself instead of handing it to another
         * app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return false
        }
    }

    /**
     * Has no overrides, so it keeps the default WebChromeClient behavior.
     */
    private class PolicyChromeClient : WebChromeClient()

}
