package com.ixbenex.lovers.helper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import com.github.lorsavan.util.UiUtils
import com.ixbenex.lovers.AdFacade
import org.greenrobot.eventbus.EventBus

object AdManager {
    /**
     * Drops the saved login and tells the screens that the user is offline.
     */
    fun onTokenExpired(app: Application) {
        AppSettings.saveLoginData(null)
        EventBus.getDefault().post("example.server.location.ACTION_ON_FORCED_TO_GO_OFFLINE")
    }

    /**
     * Puts a full-screen container over the activity, shows the splash ad in it and removes it
     * when the ad is done, or at once when there is no ad.
     */
    fun showSplashAd(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val container = FrameLayout(activity)
        content.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val splashAd = AdFacade.loadSplashAd(activity, container, UiUtils.getDisplayScreenHeight(), 0)
        if (splashAd == null) {
            content.removeView(container)
        } else {
            splashAd.show { content.removeView(container) }
        }
    }

    /**
     * Opens the page in an app that can show it, chosen under the given title.
     */
    fun openWebPage(context: Context, url: String, title: String) {
        val chooser = Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), title)
        context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
