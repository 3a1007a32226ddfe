package com.ixbenex.lovers

import android.os.Looper
import backend.BackendServer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URI
import java.time.Duration

/**
 * Starts the backend stand-in, on the port that the app's lovers.baseUrl setting names, with its
 * data file changed by edit.
 */
fun startBackend(edit: (JSONObject) -> Unit = {}): BackendServer {
    val data = JSON.parseObject(File("stubs/backend/data.json").readText())
    edit(data)
    val file = File.createTempFile("backend", ".json").apply {
        deleteOnExit()
        writeText(data.toJSONString())
    }
    return BackendServer.start(URI(System.getProperty("lovers.baseUrl")).port, file)
}

/**
 * Runs the main looper, its clock included, until the condition holds (answers of the backend
 * arrive on other threads first).
 */
fun runMainUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

/**
 * Collects the String events posted on EventBus while it is registered.
 */
class StringEvents {
    val events = mutableListOf<String>()

    @Subscribe
    fun onEvent(event: String) {
        events += event
    }
}
