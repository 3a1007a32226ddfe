/*
 * Tests BaseDialog's observer handling under Robolectric. A dynamic proxy records each
 * DialogEventObserver call by name, and a subclass hooks onShow. The checks are: the hook runs
 * before the observers, observers are dropped after a dismiss unless disableDestroyOnDismiss is
 * called, nothing happens over a finishing activity, and DialogEventDispatcher reaches every
 * callback once.
 */
package com.github.zalrefen.dialog

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * An observer that writes the name of each callback it gets, with its argument if it has one.
 */
fun recordingObserver(events: MutableList<String>): DialogEventObserver =
    Proxy.newProxyInstance(DialogEventObserver::class.java.classLoader, arrayOf(DialogEventObserver::class.java)) { _, method, args ->
        events += method.name + (args?.joinToString(prefix = "(", postfix = ")") ?: "")
        // Each callback the tests reach returns void, so returning null from the proxy is
        // accepted.
        null
    } as DialogEventObserver

@RunWith(RobolectricTestRunner::class)
class BaseDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    /**
     * Declared inner so it can reach activity and events.
     */
    private inner class HookedDialog : BaseDialog<HookedDialog>(activity, View(activity)) {
        override fun onShow() {
            events += "hook onShow"
        }
    }

    private fun showAndDismiss(dialog: BaseDialog<*>) {
        dialog.show()
        // Idling lets the posted show and dismiss work run before isShowing and the events are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun showsHookBeforeObserversAndDropsObserversAfterDismiss() {
        val dialog = HookedDialog()
        dialog.addObserver(recordingObserver(events))
        showAndDismiss(dialog)
        // Only onShow entries are kept, and their order shows the hook running before the
        // observer.
        assertEquals(listOf("hook onShow", "onShow"), events.filter { it.endsWith("onShow") })
        assertTrue("onDismiss" in events)

        events.clear()
        showAndDismiss(dialog)
        // On the second cycle only the hook fires, because the first dismiss dropped the observer.
        assertEquals(listOf("hook onShow"), events)
    }

    @Test
    fun keepsObserversWhenDestroyOnDismissIsDisabled() {
        val dialog = HookedDialog()
        // With dropping turned off, the observer still gets both callbacks on the second cycle.
        dialog.disableDestroyOnDismiss()
        dialog.addObserver(recordingObserver(events))
        showAndDismiss(dialog)
        events.clear()
        showAndDismiss(dialog)
        assertTrue("onShow" in events && "onDismiss" in events)
    }

    @Test
    fun doesNothingOverAFinishingActivity() {
        val dialog = HookedDialog()
        // The activity is finishing before show, so the dialog must not appear and no callback may
        // fire.
        activity.finish()
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun dispatcherReachesEachObserverCallback() {
        val observer = recordingObserver(events)
        val bundle = Bundle()
        DialogEventDispatcher.dispatchBackPressed(observer)
        DialogEventDispatcher.dispatchAttachedToWindow(observer)
        DialogEventDispatcher.dispatchCancel(observer)
        DialogEventDispatcher.dispatchContentChanged(observer)
        DialogEventDispatcher.dispatchCreate(observer, bundle)
        DialogEventDispatcher.dispatchDetachedFromWindow(observer)
        DialogEventDispatcher.dispatchDismiss(observer)
        DialogEventDispatcher.dispatchShow(observer)
        DialogEventDispatcher.dispatchStart(observer)
        DialogEventDispatcher.dispatchStop(observer)
        DialogEventDispatcher.dispatchWindowFocusChanged(observer, true)
        // Each dispatch adds one entry in call order. Arguments appear in parentheses, the Bundle
        // through its toString.
        assertEquals(
            listOf(
                "onBackPressed", "onAttachedToWindow", "onCancel", "onContentChanged", "onCreate($bundle)",
                "onDetachedFromWindow", "onDismiss", "onShow", "onStart", "onStop", "onWindowFocusChanged(true)"
            ), events
        )
    }
}
