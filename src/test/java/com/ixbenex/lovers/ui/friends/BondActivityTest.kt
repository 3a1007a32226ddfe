/*
 * Tests the bond screen against the local backend. Before each test the server is restarted with
 * user 1 observing three people and user 1's token is saved. open() then starts the screen and
 * waits until its list shows three rows. Rows are read back as "nickname phone" strings and
 * compared with all, so their order matters. The tests cover the first load, an unbind that
 * reloads, toggles the loading dialog and posts an event, unbinds the server refuses or cannot be
 * reached for, a failed reload, and the back button.
 */
package com.ixbenex.lovers.ui.friends

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.alibaba.fastjson.JSONObject
import com.ixbenex.lovers.R
import com.ixbenex.lovers.data.entity.LoginRespData
import com.ixbenex.lovers.helper.AppSettings
import com.ixbenex.lovers.net.HttpUtil
import com.ixbenex.lovers.runMainUntil
import com.ixbenex.lovers.startBackend
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Collects every String posted on the default EventBus while it is registered. A test registers it
 * before acting and unregisters it afterwards.
 */
class Events {
    val received = mutableListOf<String>()

    @Subscribe
    fun on(event: String) {
        received += event
    }
}

@RunWith(RobolectricTestRunner::class)
class BondActivityTest {
    companion object {
        private lateinit var server: BackendServer

        /** User 1 (token-user-1) observes three people: relations 1, 2 and 4. */
        private fun ownList(data: JSONObject) {
            // The backend's lookups compare ids by their string form, so the Int ids put here
            // match the Long ids the server reads back. For example, 4 and 4L both give "4".
            data.getJSONArray("users").add(mapOf("id" to 4, "username" to "13800000004", "nickname" to "阿美"))
            data.getJSONArray("relations").add(mapOf("id" to 4, "observerId" to 1, "observedId" to 4))
        }

        /**
         * Expected rows in the server's relation order (1, 2, then the added 4), so index 1 is
         * relation 2.
         */
        private val all = listOf("小红 13800000002", "阿强 13800000003", "阿美 13800000004")

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Started once here so that the first freshListAndLogin has a running server to stop;
            // later servers come from that method.
            server = startBackend(::ownList)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun freshListAndLogin() {
        // An unbind changes the server's data, so each test starts from the same list.
        server.stop()
        // ownList is applied again to freshly loaded data. Because the server keeps its data only
        // in memory, a relation deleted by an earlier test is back.
        server = startBackend(::ownList)
        // The server builds the observed list for the user that the token belongs to, so this
        // makes the screen load user 1's list.
        AppSettings.saveLoginData(LoginRespData().apply { token = "token-user-1" })
    }

    private fun open(): BondActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), BondActivity::class.java)
        val activity = Robolectric.buildActivity(BondActivity::class.java, intent).setup().get()
        // Returns only after the first load has put all three rows in the list, so every test
        // starts from the full list.
        runMainUntil { activity.binding.lv.childCount == 3 }
        return activity
    }

    /**
     * Reads each row the list currently holds in the same "nickname phone" form as all.
     */
    private fun BondActivity.rows() = (0 until binding.lv.childCount).map { binding.lv.getChildAt(it) }
        .map { "${it.findViewById<TextView>(R.id.tvNickname).text} ${it.findViewById<TextView>(R.id.tvPhone).text}" }

    /**
     * Clicks the unbind control of the row at that position. In the full list, position 1 is
     * relation 2.
     */
    private fun BondActivity.unbind(row: Int) =
        binding.lv.getChildAt(row).findViewById<View>(R.id.tvUnbind).performClick()

    /**
     * A null latest dialog counts as not shown, so this is true only while the most recent dialog
     * is open.
     */
    private fun loadingDialogShown() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun opensWithEveryObservedPersonOfTheUser() {
        assertEquals(all, open().rows())
    }

    @Test
    fun unbindDeletesThatOneReloadsAndPostsTheEvent() {
        val events = Events().also { EventBus.getDefault().register(it) }
        val activity = open()
        activity.unbind(1)
        assertTrue(loadingDialogShown())
        // The reload after the delete drops relation 2, so three rows become two, and all[0] and
        // all[2] remain in their order.
        runMainUntil { activity.binding.lv.childCount == 2 }
        assertEquals(listOf(all[0], all[2]), activity.rows())
        assertTrue("com.ixbenex.lovers.ACTION_ON_UNBIND" in events.received)
        assertFalse(loadingDialogShown())
        // Unregistering stops this collector from receiving events posted by later tests.
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun refusedOrFailedUnbindAndFailedLoadKeepTheList() {
        val activity = open()
        // Relation 2 is deleted behind the screen's back, so the server refuses its unbind.
        OkHttpClient().newCall(Request.Builder().url(HttpUtil.getBaseUrl() + "/friend/share/delete")
            .header("token", "token-user-1").post(FormBody.Builder().add("id", "2").build()).build()).execute().close()
        // Row 1 still shows relation 2, but the server no longer has it. deleteRelation therefore
        // answers with a code 1 failure carrying the same text the toast must show.
        activity.unbind(1)
        runMainUntil { ShadowToast.shownToastCount() == 1 }
        assertEquals("解绑失败", ShadowToast.getTextOfLatestToast())
        assertFalse(loadingDialogShown())
        // With the server gone, an unbind fails on the network and a reload fails too.
        server.stop()
        // With the server stopped the request cannot connect, and this second failure must give a
        // second toast with the same text.
        activity.unbind(0)
        runMainUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("解绑失败", ShadowToast.getTextOfLatestToast())
        // Calling the view model's load directly exercises a failed reload. Waiting for loading to
        // turn false means the attempt has finished.
        activity.viewModel.loadObservedList()
        runMainUntil { activity.viewModel.loading.value == false }
        // The failed reload leaves the three rows from the first load in place.
        assertEquals(all, activity.rows())
    }

    @Test
    fun backClosesTheScreen() {
        val activity = open()
        activity.binding.btnBack.performClick()
        assertTrue(activity.isFinishing)
    }
}
