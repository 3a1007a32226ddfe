/*
 * The app-config answer's envelope and payload; every field defaults to null, so an omitted key
 * stays null.
 */
package com.ixbenex.lovers.data.entity

class AppConfigResp : Resp() {
    var data: AppConfig? = null
}

class AppConfig {
    var showAd: Boolean? = null
    var smsTemplateCode: String? = null
    var mobTechApp: MobTechApp? = null
}

class MobTechApp {
    var appKey: String? = null
    var appSecret: String? = null
}

class AppShareInfo
