package com.ixbenex.lovers.entity

/**
 * Content for an observer that must act on it once, such as a navigation.
 */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) {
            return null
        }
        handled = true
        return content
    }
}
