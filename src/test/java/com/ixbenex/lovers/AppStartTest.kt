package com.ixbenex.lovers

import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = startBackend { it.getJSONObject("adConfig").getJSONObject("config")["splashAdInterval"] = 5000 }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun startFetchesTheAdConfig() {
        val app = MyApplication.getInstance()
        runMainUntil { app.isAdShown() }
        assertEquals(5000, app.getAdConfig()!!.config!!.splashAdInterval)
        assertTrue(app.getAdConfig()!!.isAdEnabled)
    }
}
