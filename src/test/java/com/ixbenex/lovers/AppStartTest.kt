/*
 * Checks application start-up under Robolectric. With a backend whose splashAdInterval is edited
 * to 5000, start-up fetches the ad config and sets the ad-shown flag. An activity's start and stop
 * post foreground and background String events on EventBus. With no backend the flag is still set
 * and the config stays null. One server is shared by the whole class, started before its first
 * test and stopped after its last.
 */
package com.ixbenex.lovers

import android.app.Activity
import backend.BackendServer
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The edit is applied to the parsed data before it is written out, so the config that
            // start-up fetches carries 5000.
            server = startBackend { it.getJSONObject("adConfig").getJSONObject("config")["splashAdInterval"] = 5000 }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun startFetchesTheAdConfig() {
        val app = MyApplication.getInstance()
        // The fetch is answered on another thread, so the main looper is pumped until the flag is
        // set, letting the callback run before the asserts.
        runMainUntil { app.isAdShown() }
        assertEquals(5000, app.getAdConfig()!!.config!!.splashAdInterval)
        assertTrue(app.getAdConfig()!!.isAdEnabled)
    }

    @Test
    fun activitiesStartedAndStoppedPostForegroundAndBackground() {
        val recorder = StringEvents()
        EventBus.getDefault().register(recorder)
        // setup() takes the activity through create, start and resume, which posts the foreground
        // event; pause and stop then post the background one.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        controller.pause().stop()
        EventBus.getDefault().unregister(recorder)
        assertEquals(
            listOf("tech.mkcx.location.ACTION_ON_APP_ENTER_FOREGROUND", "tech.mkcx.location.ACTION_ON_APP_BACK_TO_BACKGROUND"),
            recorder.events
        )
    }
}

/**
 * No server is started for this class, so the fetch fails; start-up is still expected to set the
 * flag while leaving the config null.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartOfflineTest {
    @Test
    fun aFailedAdConfigFetchStillSetsAdShown() {
        val app = MyApplication.getInstance()
        runMainUntil { app.isAdShown() }
        assertNull(app.getAdConfig())
    }
}
