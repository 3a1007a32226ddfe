package cn.priravan.loc.jpush

/**
 * A push message, posted on EventBus; type "1" is a new message for the user.
 */
class LocationMessage {
    var type: String? = null
}
