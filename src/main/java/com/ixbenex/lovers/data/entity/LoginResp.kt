/*
 * The login answer's envelope: data holds the token, a register flag that defaults to false, and
 * the user.
 */
package com.ixbenex.lovers.data.entity

class LoginResp : Resp() {
    var data: LoginRespData? = null
}

class LoginRespData {
    var token: String? = null
    var register: Boolean = false
    var userInfo: UserInfo? = null
}

class UserInfo {
    var id: Long? = null
    var username: String? = null
    var nickname: String? = null
}
