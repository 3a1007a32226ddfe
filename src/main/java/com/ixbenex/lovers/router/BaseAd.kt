/*
 * Holds the state every ad format shares: the account, an optional listener and an override
 * interval that each subclass's show check reads before its own getIntervalMillis().
 */
package com.ixbenex.lovers.router

@Suppress("PropertyName")
abstract class BaseAd(private val account: Account) {
    /**
     * Zero means no override, a positive value replaces getIntervalMillis(), and a negative value
     * makes the show checks skip every condition.
     */
    private var _overrideMillis: Long = 0
    private var _listener: AdListener? = null

    protected fun getAccount(): Account {
        return account
    }

    fun setOverrideMillis(millis: Long) {
        _overrideMillis = millis
    }

    fun getOverrideMillis(): Long {
        return _overrideMillis
    }

    protected abstract fun getIntervalMillis(): Long

    fun setListener(listener: AdListener?) {
        _listener = listener
    }

    abstract fun canShow(): Boolean

    fun getListener(): AdListener? {
        return _listener
    }

    abstract fun onActivityResume()
    abstract fun onActivityStop()

    abstract fun release()
}
