package cn.priravan.loc.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import com.amap.api.location.AMapLocation
import org.greenrobot.eventbus.EventBus

/**
 * Takes position fixes from the platform LocationManager: keeps the last one as lastLocation and
 * posts each on EventBus, as AMapLocation. Its binder hands out the service itself.
 */
class LocationService : Service() {

    var lastLocation: AMapLocation? = null

    private lateinit var locationManager: LocationManager

    private val updatesListener = FixListener()

    private val singleListener = FixListener()

    inner class LocalBinder : Binder() {
        val service: LocationService
            get() = this@LocationService
    }

    private inner class FixListener : LocationListener {
        override fun onLocationChanged(location: Location) {
            lastLocation = AMapLocation(location)
            EventBus.getDefault().post(lastLocation!!)
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
    }

    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    /**
     * Takes every fix from now on; the caller holds the location permission.
     */
    @SuppressLint("MissingPermission")
    fun startLocation() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, updatesListener, Looper.getMainLooper())
    }

    /**
     * Asks for one fix now, besides the running updates.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun locate() {
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, singleListener, Looper.getMainLooper())
    }

    override fun onDestroy() {
        locationManager.removeUpdates(updatesListener)
        locationManager.removeUpdates(singleListener)
        super.onDestroy()
    }
}
