package com.ixbenex.lovers.router

/**
 * The ad configuration the backend sends: the shared settings, the ad accounts to choose from and
 * whether ads are on at all.
 */
class AdData {
    var config: AdConfig? = null
    var accounts: List<Account>? = null
    var isAdEnabled: Boolean = false
}

class AdConfig {
    /**
     * Comma-separated ids of the accounts that may be used.
     */
    var accountIds: String? = null
    var splashAdInterval: Int? = null
    var bannerInterval: Int? = null
    var interstitialInterval: Int? = null
    var rewardVideoAdInterval: Int? = null
    var nativeAdInterval: Int? = null
}

class Account {
    var id: Int = 0
    var platform: String? = null
    var appId: String? = null
    var appName: String? = null
    var splashCodeId: String? = null
    var bannerCodeId: String? = null
    var interstitialCodeId: String? = null
    var rewardVideoCodeId: String? = null
    var nativeCodeId: String? = null
}
