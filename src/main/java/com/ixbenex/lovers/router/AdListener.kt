/*
 * Callbacks for an ad being clicked, shown and dismissed.
 */
package com.ixbenex.lovers.router

interface AdListener {
    fun onClick()
    fun onShow()
    fun onDismiss()
}
