/*
 * The backend envelope carrying an ad payload in data, null when absent.
 */
package com.ixbenex.lovers.data.entity

import com.ixbenex.lovers.router.AdData

class AdResp : Resp() {
    var data: AdData? = null
}
