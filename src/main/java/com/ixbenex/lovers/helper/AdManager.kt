package com.ixbenex.lovers.helper

import android.app.Activity
import android.app.Application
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
}
