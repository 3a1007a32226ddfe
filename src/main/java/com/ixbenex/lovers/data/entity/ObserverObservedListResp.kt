package com.ixbenex.lovers.data.entity

class ObserverObservedListResp : Resp() {
    var data: List<ObserverObserved>? = null
}

/**
 * One person the logged-in user observes: id is the bond (what unbind deletes), the rest is the
 * observed person as the row shows it.
 */
class ObserverObserved {
    var id: Long = 0
    var nickname: String? = null
    var phone: String? = null
}
