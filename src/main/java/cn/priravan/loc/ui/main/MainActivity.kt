/*
 * onCreate registers for EventBus events, adds the map fragment on a fresh start, sets the
 * permission callback and binds LocationService. The connection then asks for fine location, and a
 * result with nothing denied calls startLocation. The login check also runs in onCreate: an empty
 * token sends the user to login at once, and with auto_login set, a failed token login does so
 * later. onDestroy undoes the binding and the registration.
 */
package cn.priravan.loc.ui.main

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import cn.priravan.loc.jpush.LocationMessage
import cn.priravan.loc.service.LocationService
import cn.priravan.loc.ui.BaseActivity
import cn.priravan.loc.ui.location.LocationFragment
import com.github.lorsavan.helper.PermissionsRequester
import com.ixbenex.lovers.helper.AppSettings
import com.ixbenex.lovers.net.HttpUtil
import com.ixbenex.lovers.ui.login.LoginActivity
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The launcher screen: shows the map (LocationFragment), binds the location service and starts
 * its updates once the location permission is granted, and keeps whether a message is unread. A
 * user without a valid login is sent to the login screen.
 */
class MainActivity : BaseActivity() {

    var locationService: LocationService? = null
        private set

    private var unreadMessages = false

    private val permissionsRequester = PermissionsRequester(this)

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            locationService = (binder as LocationService.LocalBinder).service
            // Asked on every connection, so the callback only runs once a service is present for
            // it to reach.
            permissionsRequester.requestPermissions(listOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }

        override fun onServiceDisconnected(name: ComponentName) {
            locationService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        HttpUtil.fetchAppConfig()
        // After a recreation the fragment manager restores the fragment itself; replacing it again
        // would throw away the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, LocationFragment()).commit()
        }
        // Set before bindService, so the callback is in place when the connection asks for the
        // permission.
        permissionsRequester.setCallback { deniedPermissions ->
            if (deniedPermissions.isEmpty()) {
                // Null-safe because the service may have disconnected by the time the result
                // arrives.
                locationService?.startLocation()
            }
        }
        bindService(Intent(this, LocationService::class.java), connection, BIND_AUTO_CREATE)
        if (AppSettings.token.isNullOrEmpty()) {
            toLogin()
        } else if (MMKV.defaultMMKV().decodeBool("auto_login")) {
            HttpUtil.loginWithToken { ok -> if (!ok) toLogin() }
        }
    }

    /**
     * Sends a user without a valid login to the login screen.
     */
    private fun toLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        // finish removes this screen, so Back from the login screen does not return to it.
        finish()
    }

    /**
     * Passes the result on so the requester can call the callback set in onCreate.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        unbindService(connection)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * True after a type "1" push message, until the read action arrives.
     */
    fun hasUnreadMessages(): Boolean {
        return unreadMessages
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsg(msg: LocationMessage) {
        if (msg.type == "1") {
            unreadMessages = true
        }
    }

    /**
     * Default thread mode: runs on the thread that posted the string, unlike onMsg.
     */
    @Subscribe
    fun onStringEvent(action: String) {
        if (action == "cn.priravan.loc.ACTION_ON_MSG_READ") {
            unreadMessages = false
        } else if (action == "example.server.location.ACTION_ON_FORCED_TO_GO_OFFLINE") {
            toLogin()
        }
    }

    override fun shouldShowTitleBar(): Boolean {
        return false
    }

    override fun shouldShowStatusBar(): Boolean {
        return true
    }
}
