/*
 * Runs MainActivity under Robolectric against a local BackendServer that is shared by the whole
 * class. start saves a login token if none exists and launches the app. Tests then advance the
 * paused main looper by hand, feed location fixes through deviceFix and send push messages as
 * broadcasts. The tests cover fetching the app config, waiting for the location permission, the
 * own-position marker while tracking, the unread badge, locate and refresh, the user detail screen
 * and the help screens.
 */
package cn.priravan.loc.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.ToggleButton
import backend.BackendServer
import cn.jpush.android.api.JPushInterface
import cn.priravan.loc.ViewIds
import cn.priravan.loc.ui.help.HelpActivity
import cn.priravan.loc.ui.help.ProblemActivity
import cn.priravan.loc.ui.user.UserDetailActivity
import com.amap.api.location.AMapLocation
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Marker
import com.ixbenex.lovers.R
import com.ixbenex.lovers.data.entity.LoginRespData
import com.ixbenex.lovers.data.entity.UserInfo
import com.ixbenex.lovers.deviceFix
import com.ixbenex.lovers.helper.AppSettings
import com.ixbenex.lovers.launchApp
import com.ixbenex.lovers.runMainUntil
import com.ixbenex.lovers.startBackend
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    companion object {
        /**
         * The server is started once before all tests and stopped after them.
         */
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private var main: ActivityController<Activity>? = null

    @After
    fun close() {
        // Tears the screen down in lifecycle order. It does nothing for tests that never call
        // start.
        main?.pause()?.stop()?.destroy()
    }

    private fun start(grantLocation: Boolean = true): MainActivity {
        // Login data is saved only when there is none. A test that saves its own user beforehand
        // keeps it.
        if (AppSettings.token == null) AppSettings.saveLoginData(LoginRespData().apply { token = "token-user-1" })
        main = launchApp(grantLocation)
        // idle(0) runs the tasks that are already due without moving the clock, so launch work
        // finishes before assertions.
        idle(0)
        return main!!.get() as MainActivity
    }

    /**
     * The main looper is paused, and delayed tasks such as the 5 s timer run only once enough time
     * has been idled.
     */
    private fun idle(millis: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun push(activity: Activity, text: String) {
        activity.sendBroadcast(Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, text))
        // The 50 ms lets the receiver and the badge update run.
        idle(50)
    }

    /**
     * The number of GPS requests shows whether tracking or a single-shot request is active.
     */
    private fun gpsRequests() = shadowOf(app.getSystemService(LocationManager::class.java)).getLegacyLocationRequests(LocationManager.GPS_PROVIDER)

    private fun MainActivity.assertMarkerAt(latitude: Double, longitude: Double) {
        val mapView = findViewById<MapView>(R.id.mapView)
        // Markers are found through the tags of the map view's children. Exactly one is expected,
        // and the camera target must match it.
        val markers = (0 until mapView.childCount).mapNotNull { mapView.getChildAt(it).tag as? Marker }
        assertEquals(1, markers.size)
        assertEquals(latitude, markers[0].position.latitude, 1e-9)
        assertEquals(longitude, markers[0].position.longitude, 1e-9)
        assertEquals(latitude, mapView.map.cameraTarget.latitude, 1e-9)
        assertEquals(longitude, mapView.map.cameraTarget.longitude, 1e-9)
    }

    @Test
    fun launcherOpensTheMapAndFetchesTheAppConfig() {
        val activity = start()
        assertTrue(activity.findViewById<MapView>(R.id.mapView).isShown)
        // One request means tracking started at launch, with the permission granted.
        assertEquals(1, gpsRequests().size)
        // The config arrives from the server asynchronously, so the main thread is run until it
        // has been stored.
        runMainUntil { AppSettings.getAppConfig() != null }
        assertEquals(true, AppSettings.getAppConfig()!!.showAd)
    }

    @Test
    fun locationWaitsForThePermission() {
        val activity = start(grantLocation = false)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // After a denial no location updates may be requested.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(gpsRequests().isEmpty())

        // A fresh launch must ask again. This time the grant is recorded before the result is
        // delivered, so the permission state matches the reported result.
        main!!.pause().stop().destroy()
        val again = start(grantLocation = false)
        val retry = shadowOf(again).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        again.onRequestPermissionsResult(retry.requestCode, retry.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, gpsRequests().size)
    }

    @Test
    fun ownPositionFollowsTheFixesWhileTracking() {
        val activity = start()
        deviceFix(31.2304, 121.4737)
        // 400 ms lets the fix reach the marker and the camera.
        idle(400)
        activity.assertMarkerAt(31.2304, 121.4737)
        deviceFix(31.2400, 121.4800)
        idle(400)
        activity.assertMarkerAt(31.2400, 121.4800)

        // the 5 s timer reads the service's last fix
        activity.locationService!!.lastLocation = AMapLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.25
            longitude = 121.49
        })
        // 5400 ms passes the 5 s timer once, which moves the marker to the service's last fix
        // without any device fix.
        idle(5400)
        activity.assertMarkerAt(31.25, 121.49)

        val toggle = activity.findViewById<ToggleButton>(R.id.toggleTracking)
        assertTrue(toggle.isChecked)
        // Unchecking stops tracking. After that, neither a new fix nor another timer period moves
        // the marker from its last position.
        toggle.performClick()
        idle(100)
        assertFalse(toggle.isChecked)
        deviceFix(31.30, 121.50)
        idle(5400)
        activity.assertMarkerAt(31.25, 121.49)
    }

    @Test
    fun unreadBadgeShowsTypeOneMessagesUntilRead() {
        val activity = start()
        val badge = activity.findViewById<View>(R.id.unreadBadge)
        assertEquals(View.GONE, badge.visibility)
        // Both a message of type "2" and text that is not JSON must leave the badge hidden.
        for (text in listOf("{\"type\":\"2\"}", "not json")) {
            push(activity, text)
            assertEquals(View.GONE, badge.visibility)
            assertFalse(activity.hasUnreadMessages())
        }
        push(activity, "{\"type\":\"1\"}")
        assertEquals(View.VISIBLE, badge.visibility)
        assertTrue(activity.hasUnreadMessages())
        // The read event posted on EventBus hides the badge again.
        EventBus.getDefault().post("cn.priravan.loc.ACTION_ON_MSG_READ")
        idle(50)
        assertEquals(View.GONE, badge.visibility)
        assertFalse(activity.hasUnreadMessages())
    }

    @Test
    fun locateAndRefreshAskForAFixAndTheAvatarOpensTheUser() {
        // The id, nickname and username set here are checked later on the detail screen.
        AppSettings.saveLoginData(LoginRespData().apply {
            token = "token-user-1"
            userInfo = UserInfo().apply { id = 1; username = "13800000001"; nickname = "小明" }
        })
        val activity = start()
        for ((button, latitude) in listOf(R.id.btnLocate to 30.0, R.id.btnRefresh to 30.5)) {
            activity.findViewById<View>(button).performClick()
            // Each button adds a single-shot GPS request, and the request must be gone once its
            // fix is handled.
            assertTrue(gpsRequests().any { it.isSingleShot })
            deviceFix(latitude, 120.0)
            idle(400)
            assertFalse(gpsRequests().any { it.isSingleShot })
            activity.assertMarkerAt(latitude, 120.0)
        }

        activity.findViewById<View>(R.id.userIcon).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The default 0 makes a missing extra fail the check.
        assertEquals(1L, intent.getLongExtra(UserDetailActivity.EXTRA_ID, 0))
        val detail = Robolectric.buildActivity(UserDetailActivity::class.java, intent).setup().get()
        val text = detail.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        // The detail screen shows id, nickname and username on separate lines in one TextView.
        assertEquals("1\n小明\n13800000001", text.text.toString())
    }

    @Test
    fun helpAndFaqOpenByIntentAndCloseOnBack() {
        for (screen in listOf(HelpActivity::class.java, ProblemActivity::class.java)) {
            val intent = Intent(app, screen)
            // A non-null result shows that the screen can be resolved from an intent.
            assertNotNull(app.packageManager.resolveActivity(intent, 0))
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            assertTrue(activity.supportActionBar!!.isShowing)
            // Each screen keeps its action bar visible and also runs full-screen.
            assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
            activity.findViewById<View>(ViewIds.ivBack).performClick()
            assertTrue(activity.isFinishing)
        }
    }
}
