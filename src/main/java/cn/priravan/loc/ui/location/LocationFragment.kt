/*
 * Draws the last known position from MainActivity's LocationService as one marker on an AMap map,
 * and keeps the view model's unread-message flag current. updateLocationMarker is reached from
 * timer ticks, AMapLocation events, tracking turning on and the fragment becoming visible. The
 * MapView gets the lifecycle calls forwarded to it, and the EventBus subscription lasts from
 * onActivityCreated to onDestroy.
 */
package cn.priravan.loc.ui.location

import android.os.Bundle
import cn.priravan.common.base.entity.AbstractTimer
import cn.priravan.loc.databinding.LocationFragmentBinding
import cn.priravan.loc.helper.Navigator
import cn.priravan.loc.jpush.LocationMessage
import cn.priravan.loc.service.LocationService
import cn.priravan.loc.ui.BaseBindingFragment
import cn.priravan.loc.ui.main.MainActivity
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.ixbenex.lovers.R
import com.ixbenex.lovers.helper.AppSettings
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocationFragment : BaseBindingFragment<LocationViewModel, LocationFragmentBinding>() {

    private val refreshTimer = LocationTimer()

    override fun getViewModelClass(): Class<LocationViewModel> {
        return LocationViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.location_fragment
    }

    private var locationService: LocationService? = null

    private var aMap: AMap? = null
    private var locationMarker: Marker? = null

    /**
     * Calls updateLocationMarker on each tick while started; onHiddenChanged starts and stops it.
     */
    private inner class LocationTimer : AbstractTimer(true) {
        override fun onTick() {
            updateLocationMarker()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewBinding.model = viewModel
        // The guard avoids a second register call, which EventBus rejects for an
        // already-registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // MapView needs these lifecycle calls forwarded; onResume, onPause, onSaveInstanceState
        // and onDestroy below complete the set.
        viewBinding.mapView.onCreate(savedInstanceState)

        aMap = viewBinding.mapView.map
        aMap!!.uiSettings.isZoomControlsEnabled = false

        // Only a true value triggers a redraw; turning tracking off leaves the existing marker as
        // it is.
        viewModel.locationEnabled.observe(viewLifecycleOwner){
            if (it) {
                updateLocationMarker()
            }
        }

        viewBinding.userIcon.setOnClickListener {
            Navigator.startUserDetail(requireActivity(), AppSettings.getLoginData()!!.userInfo!!.id!!)
        }

        // Assumes the host is MainActivity, unlike the as? cast in updateLocationMarker.
        viewModel.hasUnreadMessage.value = (activity as MainActivity).hasUnreadMessages()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        viewBinding.mapView.onDestroy()
        super.onDestroy()
    }

    /**
     * When visible it restarts the timer and the map and redraws after 300 ms; when hidden it
     * pauses both. onPause and onResume also route through here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            refreshTimer.start(0, 5000)
            viewBinding.mapView.onResume()
            viewBinding.mapView.postDelayed({
                updateLocationMarker()
            }, 300)
        } else {
            viewBinding.mapView.onPause()
            refreshTimer.stop()
        }
    }

    // 接收EventBus消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocation(location: AMapLocation) {
        updateLocationMarker()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsg(msg: LocationMessage) {
        // Only type "1" marks a message unread; other types are ignored.
        if (msg.type == "1") {
            viewModel.hasUnreadMessage.value = true
        }
    }

    override fun onPause() {
        super.onPause()
        viewBinding.mapView.onPause()
        onHiddenChanged(true)
    }

    override fun onResume() {
        super.onResume()
        viewBinding.mapView.onResume()
        onHiddenChanged(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewBinding.mapView.onSaveInstanceState(outState)
    }

    /**
     * Returns early unless locationEnabled is exactly true, so a null value counts as off.
     */
    private fun updateLocationMarker() {
        if (viewModel.locationEnabled.value != true) {
            return
        }

        // Fetched lazily from MainActivity and cached; if it is unavailable it stays null and is
        // retried on the next call.
        if (locationService == null) {
            locationService = (activity as? MainActivity)?.locationService
        }
        locationService?.let {
            val currentLocation = it.lastLocation ?: return
            // The position is read now but drawn 300 ms later; removing the old marker first keeps
            // a single marker, and the camera centers it at zoom 16.
            viewBinding.mapView.postDelayed({
                locationMarker?.remove()
                val options = MarkerOptions()
                val latLng = LatLng(currentLocation.latitude, currentLocation.longitude)
                options.position(latLng)
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location))
                locationMarker = aMap!!.addMarker(options)
                aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f))
            }, 300)
        }
    }

    @Subscribe
    fun onStringEvent(action: String) {
        // Only the message-read action clears the flag; other strings are ignored.
        when (action) {
            "cn.priravan.loc.ACTION_ON_MSG_READ" -> {
                viewModel.hasUnreadMessage.value = false
            }
            else -> {

            }
        }
    }
}
