/*
 * Acts as the routed ad provider. initialize picks one bytedance account from the configured ids,
 * starts the ByteDance SDK for it, and keeps the controller and ad data. Each create method then
 * checks, in order, provider availability, a selected account, a non-empty code id for that ad
 * kind and the bytedance platform, before building the matching ByteDance ad class with this
 * provider passed in. The ad classes call back into isAdAvailable and getAdConfig, so initialize
 * must run before any ad is created; until then every create method returns null.
 */
package com.ixbenex.lovers.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.github.lorsavan.util.Logger
import com.github.zalrefen.dialog.BaseDialog
import com.ixbenex.lovers.router.Account
import com.ixbenex.lovers.router.AdConfig
import com.ixbenex.lovers.router.AdData
import com.ixbenex.lovers.router.AdProvider
import com.ixbenex.lovers.router.BannerAd
import com.ixbenex.lovers.router.InterstitialAd
import com.ixbenex.lovers.router.NativeAd
import com.ixbenex.lovers.router.RewardVideoAd
import com.ixbenex.lovers.router.SplashAd

@Route(path = "/ad/provider")
class AdProviderImpl : AdProvider {
    /**
     * Set by initialize. isAdAvailable and isInitialized both read it, so both are false before
     * initialize.
     */
    private var controller: AdProvider.AdStatus? = null
    private var adData: AdData? = null
    private var enabled = false
    /**
     * Chosen once in initialize and reused by every create method. It stays null when no
     * configured id matches.
     */
    private var account: Account? = null

    /**
     * Splits the comma-separated accountIds of the config. The empty check matters because
     * splitting an empty string gives one empty entry, which toInt in findBytedanceAccount would
     * reject. Null data or a null config also lead to an empty list.
     */
    private fun parseAccountIds(): List<String> {
        val config = adData?.config
        val bytedanceIds = config?.accountIds ?: ""
        return if (bytedanceIds.isNotEmpty()) {
            bytedanceIds.split(",")
        } else {
            emptyList()
        }
    }

    /**
     * The first configured id that matches a bytedance account selects that account.
     */
    private fun findBytedanceAccount(): Account? {
        val bytedanceIds = parseAccountIds()
        var found: Account? = null
        for (id in bytedanceIds) {
            // Each entry must be a plain integer, so "7,3" works but "7, 3" throws on the space.
            // With ids "7,3" and accounts 7 (another platform) and 3 (bytedance), id 7 finds
            // nothing and account 3 is returned.
            val aid = id.toInt()
            adData?.accounts?.find { it.id == aid && it.platform == AdProvider.AD_PLATFORM_BYTEDANCE }?.let {
                found = it
                return@let
            }
            if (found != null) {
                break
            }
        }
        return found
    }

    private fun getSelectedAccount(): Account? {
        // Returns the account unchanged; apply only adds a debug log when none was selected.
        return account.apply {
            if (this == null) {
                Logger.d("AdDebug", "随机广告APPID：没有可用广告")
            }
        }
    }

    override fun initialize(application: Application, controller: AdProvider.AdStatus, adData: AdData) {
        this.controller = controller
        this.adData = adData

        // adData must already be assigned, since the lookup reads its config and accounts. When no
        // account matches, the SDK is not initialised and every create method later returns null
        // at the account check.
        account = findBytedanceAccount()
        if (account != null) {
            val config = TTAdConfig.Builder()
                .appId(account?.appId)
                .useTextureView(false)
                .appName(account?.appName)
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(controller.isExpired())
                .directDownloadNetworkType(4, 5, 3)
                .supportMultiProcess(false)
                .build()

            TTAdSdk.init(application, config)
            Logger.d("AdDebug", "穿山甲初始化，name = ${account?.appName}")
        }
    }

    override fun init(context: Context?) {}

    override fun isInitialized(): Boolean {
        // True once initialize has stored a controller, even when no account was found and the SDK
        // was not started.
        return (controller != null)
    }

    override fun isAdAvailable(): Boolean {
        // Returns the controller's isTimeout result, or false before initialize. The ad classes
        // also use it as their canShow answer.
        return controller?.isTimeout() ?: false
    }

    override fun createSplashAd(
        activity: Activity,
        container: ViewGroup,
        adSize: Int
    ): SplashAd? {
        if (!isAdAvailable()) {
            return null
        }

        val selected = getSelectedAccount() ?: return null
        if (TextUtils.isEmpty(selected.splashCodeId)) {
            return null
        }

        // Only the bytedance platform maps to an ad class. Any other value gives null.
        return when (selected.platform) {
            AdProvider.AD_PLATFORM_BYTEDANCE -> {
                ByteDanceSplashAd(selected, this, activity, container, adSize)
            }

            else -> {
                null
            }
        }
    }

    override fun createNativeAd(
        activity: Activity,
        container: ViewGroup,
        adSize: Int
    ): NativeAd? {
        if (!isAdAvailable()) {
            return null
        }

        val selected = getSelectedAccount() ?: return null
        // Same check order as createSplashAd, applied to nativeCodeId.
        if (TextUtils.isEmpty(selected.nativeCodeId)) {
            return null
        }

        return when (selected.platform) {
            AdProvider.AD_PLATFORM_BYTEDANCE -> {
                ByteDanceNativeAd(selected, this, activity, container, adSize)
            }

            else -> {
                null
            }
        }
    }

    override fun createBannerAd(activity: Activity, container: ViewGroup): BannerAd? {
        if (!isAdAvailable()) {
            return null
        }

        val selected = getSelectedAccount() ?: return null
        if (TextUtils.isEmpty(selected.bannerCodeId)) {
            return null
        }

        return when (selected.platform) {
            AdProvider.AD_PLATFORM_BYTEDANCE -> {
                ByteDanceBannerAd(selected, this, activity, container)
            }

            else -> {
                null
            }
        }
    }

    override fun createRewardVideoAd(
        activity: Activity,
        loadDialog: BaseDialog<*>,
        listener: RewardVideoAd.RewardListener
    ): RewardVideoAd? {
        if (!isAdAvailable()) {
            return null
        }

        val selected = getSelectedAccount() ?: return null
        // Checks rewardVideoCodeId. The load dialog and reward listener are only handed on to the
        // ad.
        if (TextUtils.isEmpty(selected.rewardVideoCodeId)) {
            return null
        }

        return when (selected.platform) {
            AdProvider.AD_PLATFORM_BYTEDANCE -> {
                ByteDanceRewardVideoAd(selected, this, activity, loadDialog, listener)
            }

            else -> {
                null
            }
        }
    }

    override fun createInterstitialAd(activity: Activity): InterstitialAd? {
        if (!isAdAvailable()) {
            return null
        }

        val selected = getSelectedAccount() ?: return null
        if (TextUtils.isEmpty(selected.interstitialCodeId)) {
            return null
        }

        return when (selected.platform) {
            AdProvider.AD_PLATFORM_BYTEDANCE -> {
                ByteDanceInterstitialAd(selected, this, activity)
            }

            else -> {
                null
            }
        }
    }

    override fun getAdConfig(): AdConfig? {
        // Null before initialize; the ad classes then fall back to their default intervals.
        return adData?.config
    }

    override fun destroy() {
    }

    override fun setEnabled(enabled: Boolean) {
        // Only stored and returned here. Whether ads can be created is decided by isAdAvailable.
        this.enabled = enabled
    }

    override fun isEnabled(): Boolean {
        return enabled
    }
}
