/*
 * Checks that corner radii set one corner at a time come out as an eight-value array in that
 * order, with setRadius filling any corner not set.
 */
package com.github.lorsavan.helper

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class RoundConfigTest {
    @Test
    fun radiiComeInGradientDrawableOrderWithTheSharedRadiusAsFallback() {
        val config = RoundConfig()
        config.setRadius(3f)
        config.setTopLeftRadius(1f)
        config.setBottomRightRadii(5f, 6f)
        config.setBottomLeftRadius(7f)
        // top-left, top-right, bottom-right, bottom-left, each as x, y
        assertArrayEquals(floatArrayOf(1f, 1f, 3f, 3f, 5f, 6f, 7f, 7f), config.cornerRadii, 0f)
    }
}
