package com.ixbenex.lovers

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import backend.BackendServer
import cn.priravan.loc.service.LocationService
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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

/**
 * Starts the manifest's launcher activity as Android does once the Application is up. Robolectric
 * doesn't run a bound service itself, so the app's LocationService is created here and bindService
 * hands out its binder, as the system would; the user has granted the location permission unless
 * grantLocation is false.
 */
fun launchApp(grantLocation: Boolean = true): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    if (grantLocation) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    val service = Robolectric.buildService(LocationService::class.java).create().get()
    val component = ComponentName(app, LocationService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent().setComponent(component)))
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
}

/**
 * The device's GPS reports a position fix.
 */
fun deviceFix(latitude: Double, longitude: Double) {
    val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
    shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
}
