package com.ixbenex.lovers.data.entity

/**
 * The envelope of every backend answer: code 0 is success, 401 an expired token, 402 an invalid
 * one; any other code is a failure described by msg.
 */
open class Resp {
    var code: Int = -1
    var msg: String? = null

    val isSuccessful: Boolean
        get() = code == 0

    val isTokenExpired: Boolean
        get() = code == 401

    val isTokenInvalid: Boolean
        get() = code == 402
}
