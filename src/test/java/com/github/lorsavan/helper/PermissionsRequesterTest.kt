/*
 * Tests PermissionsRequester over a Robolectric activity. Runtime permissions that are already
 * granted are left out of the request, and the denied ones reach the callback. A special
 * permission goes through a system settings screen, and its outcome is reported through
 * onSpecialPermissionResult.
 */
package com.github.lorsavan.helper

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsRequesterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val requester = PermissionsRequester(activity)
    private var denied: List<String>? = null

    init {
        // The reported list is copied, so the assertion sees it as it was when the callback ran.
        requester.setCallback { denied = ArrayList(it) }
    }

    @Test
    fun asksForWhatIsNotGrantedAndReportsWhatWasDenied() {
        // Camera is granted in advance, so only location should be requested.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        requester.requestPermissions(listOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION))

        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)
        requester.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), denied)
    }

    @Test
    fun opensTheSettingsScreenForASpecialPermission() {
        val special = listOf(Manifest.permission.REQUEST_INSTALL_PACKAGES)
        // The permission is checked twice, so just asking must not change the answer.
        repeat(2) { assertFalse(requester.hasPermissions(special)) }
        requester.requestPermissions(listOf(Manifest.permission.REQUEST_INSTALL_PACKAGES))

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.intent.action)
        // The settings intent must point at this app's own package.
        assertEquals("package:" + activity.packageName, started.intent.dataString)
        // Nothing was granted, so the permission comes back as denied.
        requester.onSpecialPermissionResult(started.requestCode)
        assertEquals(listOf(Manifest.permission.REQUEST_INSTALL_PACKAGES), denied)
    }
}
