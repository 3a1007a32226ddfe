/*
 * Checks that a confirm dialog given only content and a positive button hides the negative button
 * and the title and shows the content. It also checks that clicking the positive button runs its
 * listener and closes the dialog. The main looper is idled after showing, so any work the show
 * queued has run before the dialog's views are read.
 */
package com.ixbenex.lovers.ui.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ixbenex.lovers.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConfirmDialogTest {
    @Test
    fun showsOnlyTheButtonsSetAndEachClickRunsItsListenerThenDismisses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var clicked = false
        val dialog = ConfirmDialog(activity).setContent("message").setPositiveButton("OK") { clicked = true }.show()
        shadowOf(Looper.getMainLooper()).idle()
        val window = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(View.GONE, window.findViewById<View>(R.id.tvNegative).visibility)
        assertEquals(View.GONE, window.findViewById<View>(R.id.tvTitle).visibility)
        assertEquals("message", window.findViewById<TextView>(R.id.tvContent).text.toString())

        window.findViewById<View>(R.id.tvPositive).performClick()
        // Idling again runs the work the click queued, including the dismiss, before the listener
        // flag and isShowing are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(clicked)
        assertFalse(dialog.isShowing)
    }
}
