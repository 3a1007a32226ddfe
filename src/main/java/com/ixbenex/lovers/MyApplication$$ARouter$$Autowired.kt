/*
 * Sets MyApplication's adProvider field to the value returned for AdProvider::class.java. inject
 * throws ClassCastException if it is given any other object.
 */
package com.ixbenex.lovers

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.ixbenex.lovers.router.AdProvider

class `MyApplication$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = c.a.a.a.c.a.i().o(SerializationService::class.java)
        `object` as MyApplication
        `object`.adProvider = c.a.a.a.c.a.i().o(AdProvider::class.java)
    }
}
