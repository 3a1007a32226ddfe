/*
 * Exercises the ad layer under Robolectric: the provider that the application injects, account
 * selection from accountIds, each ad kind made by AdProvider and shown through AdFacade, the
 * splash on return from background, and the per-kind interval rules. A class-wide backend serves
 * the ad config with nativeAdInterval raised to 60000. Before each test, start-up is awaited, then
 * a plain AppCompatActivity is set up with a FrameLayout box in its content view to host ads.
 * Last-shown times live in MMKV under the imported keys, and tests write those keys directly to
 * move a time into or out of an interval.
 */
package com.ixbenex.lovers.ad

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.ixbenex.lovers.AdFacade
import com.ixbenex.lovers.MyApplication
import com.ixbenex.lovers.R
import com.ixbenex.lovers.data.entity.AppConfig
import com.ixbenex.lovers.helper.AppSettings
import com.ixbenex.lovers.router.Account
import com.ixbenex.lovers.router.AdConfig
import com.ixbenex.lovers.router.AdData
import com.ixbenex.lovers.router.AdProvider
import com.ixbenex.lovers.router.AdProvider.Companion.MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS as INTERSTITIAL_KEY
import com.ixbenex.lovers.router.AdProvider.Companion.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS as BANNER_KEY
import com.ixbenex.lovers.router.AdProvider.Companion.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME as VIDEO_KEY
import com.ixbenex.lovers.router.AdProvider.Companion.MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS as NATIVE_KEY
import com.ixbenex.lovers.router.AdProvider.Companion.MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS as SPLASH_KEY
import com.ixbenex.lovers.router.NativeAd
import com.ixbenex.lovers.router.RewardVideoAd
import com.ixbenex.lovers.router.SplashAd
import com.ixbenex.lovers.runMainUntil
import com.ixbenex.lovers.startBackend
import com.ixbenex.lovers.ui.dialog.AdContainer
import com.tencent.mmkv.MMKV
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The served native interval is 0; a real one lets the interval rules run alike.
            server = startBackend {
                it.getJSONObject("adConfig").getJSONObject("config")["nativeAdInterval"] = 60000
            }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * These are getters, not stored values, so every access looks up the current application
     * instance, default MMKV and main looper shadow.
     */
    private val app get() = MyApplication.getInstance()
    private val mmkv get() = MMKV.defaultMMKV()
    private val main get() = shadowOf(Looper.getMainLooper())
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var activity: AppCompatActivity
    private lateinit var box: FrameLayout

    @Before
    fun start() {
        // Pumps the main looper until app.isTimeout() holds, so start-up work posted there has run
        // before the activity is built.
        runMainUntil { app.isTimeout() }
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity = controller.get()
        box = FrameLayout(activity)
        // The box is the content view's first child, so backFromBackground expects a count of 1
        // before any splash is added.
        content().addView(box)
    }

    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)!!

    /**
     * Reflection accessor used to read the SDK's static config and to set the application's
     * private lastBackgroundTime.
     */
    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    private val noReward = object : RewardVideoAd.RewardListener {
        override fun onAdStart() {}
        override fun onAdDismiss() {}
        override fun onFinish() {}
    }

    /**
     * Creates one ad of each kind in a fixed order; a null entry means the provider refused that
     * kind, which the account tests check for.
     */
    private fun AdProvider.createAll() = listOf(
        createSplashAd(activity, box, 800), createBannerAd(activity, box), createInterstitialAd(activity),
        createNativeAd(activity, box, 600), createRewardVideoAd(activity, AdContainer(activity), noReward)
    )

    @Test
    fun startInjectsTheProviderAndStartsTheSdkWithTheServersAccount() {
        val provider = app.adProvider as AdProviderImpl
        assertTrue(provider.isInitialized())
        // The SDK stand-in keeps the config that TTAdSdk.init was given.
        val sdkConfig = field(TTAdSdk::class.java, "config").get(null)
        // appId 5000001 comes from the server's account, and every create returning non-null shows
        // the provider went ahead with it.
        assertEquals("5000001", field(sdkConfig.javaClass, "appId").get(sdkConfig))
        assertTrue(provider.createAll().all { it != null })
    }

    @Test
    fun accountSelection() {
        // Each call builds a fresh provider from three accounts: tencent id 2, bytedance id 3 with
        // appId 5000003, and the server's first account; ids picks among them by number.
        fun provider(ids: String?) = AdProviderImpl().apply {
            initialize(app, app, AdData().apply {
                config = AdConfig().apply { accountIds = ids }
                accounts = listOf(Account().apply { id = 2; platform = "tencent" },
                    Account().apply { id = 3; platform = "bytedance"; appId = "5000003" }, app.getAdConfig()!!.accounts!![0])
            })
        }
        // With "9,1", 9 matches no account, and the SDK ends up with 5000001 rather than 5000003,
        // so id 1 selects the server's account.
        assertTrue(provider("9,1").createAll().all { it != null })
        val sdkConfig = field(TTAdSdk::class.java, "config").get(null)
        assertEquals("5000001", field(sdkConfig.javaClass, "appId").get(sdkConfig))
        // Selecting only the tencent account makes every create return null, and so does an empty
        // id list.
        assertTrue(provider("2").createAll().all { it == null })
        assertTrue(provider("").createAll().all { it == null })
        // The list is split on the comma without trimming, so " 1" fails to parse and initialize
        // throws.
        assertThrows(NumberFormatException::class.java) { provider("2, 1") }
    }

    @Test
    fun splashShowsIntoItsContainerThenDismissesOnce() {
        var calls = 0
        // show's callback counts dismissals; once the looper runs, box holds a TextView reading
        // "Ad" and the splash time is stored.
        AdFacade.loadSplashAd(activity, box, 800, 0)!!.show { calls++ }
        main.idle()
        assertEquals("Ad", (box.getChildAt(0) as TextView).text)
        assertTrue(mmkv.decodeLong(SPLASH_KEY) > 0)
        // Ten seconds of looper time let the splash end on its own: one dismissal, and box is left
        // invisible.
        main.idleFor(Duration.ofSeconds(10))
        assertEquals(1, calls)
        assertEquals(View.INVISIBLE, box.visibility)

        val again = FrameLayout(activity)
        // SPLASH_KEY now holds the first show's time, so this load is inside the interval: it
        // dismisses at once without adding a view, bringing calls to 2.
        AdFacade.loadSplashAd(activity, again, 800, 0)!!.show { calls++ }
        main.idle()
        assertEquals(2, calls)
        assertEquals(0, again.childCount)
    }

    @Test
    fun backFromBackgroundAfterTwoMinutesShowsTheSplash() {
        fun backAfter(millis: Long): Int {
            // Each round stops the activity, moves the stored background time back, then restarts
            // it. After 110 s nothing is added; after 130 s a splash container appears after the
            // box, so the threshold lies between.
            controller.pause().stop()
            // System.currentTimeMillis is the real clock here: the stop time is moved back instead.
            field(MyApplication::class.java, "lastBackgroundTime").setLong(app, System.currentTimeMillis() - millis)
            controller.restart().resume()
            main.idle()
            return content().childCount
        }
        assertEquals(1, backAfter(110_000))
        assertEquals(2, backAfter(130_000))
        assertEquals("Ad", ((content().getChildAt(1) as ViewGroup).getChildAt(0) as TextView).text)
    }

    @Test
    fun bannerInterstitialAndNativeAdsShow() {
        val banner = AdFacade.loadBannerAd(activity, box, 0)!!
        main.idle()
        assertTrue(banner.isBannerReady())
        val first = box.getChildAt(0)
        // Moving the banner time back 91 s puts it past the 90 s banner interval, so the second
        // load replaces the first view instead of adding another.
        mmkv.encode(BANNER_KEY, System.currentTimeMillis() - 91_000)
        AdFacade.loadBannerAd(activity, box, 0)
        main.idle()
        assertEquals(1, box.childCount)
        assertNotSame(first, box.getChildAt(0))

        // The first interstitial shows as a dialog and records its time; a second one right after
        // falls inside the interval and tryShow gives false.
        assertTrue(AdFacade.loadInterstitialAd(activity, 0)!!.tryShow())
        main.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(AdFacade.loadInterstitialAd(activity, 0)!!.tryShow())

        // The native ad gets its own slot because box already holds the banner.
        val slot = FrameLayout(activity).also { content().addView(it) }
        AdFacade.loadNativeAd(activity, slot, 600, 0)!!.showIfReady()
        main.idle()
        assertEquals("Ad", (slot.getChildAt(0) as TextView).text)
    }

    @Test
    fun rewardVideoPlaysAndSkippingItShowsTheConfirmDialog() {
        val results = mutableListOf<Boolean>()
        // Cancelling the first dialog brings up a second that shows the message; at that point the
        // callback has had true once and VIDEO_KEY is still 0.
        AdFacade.showConfirmDialog(activity, "看完视频才能使用", 0) { results += it }
        main.idle()
        ShadowDialog.getLatestDialog().cancel()
        main.idle()
        assertEquals("看完视频才能使用", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent)!!.text)
        assertEquals(listOf(true), results)
        assertEquals(0, mmkv.decodeLong(VIDEO_KEY))

        AdFacade.showConfirmDialog(activity, "看完视频才能使用", 0) { results += it }
        // Left alone for 20 s, the video plays: the callback then gets false and VIDEO_KEY holds
        // the play time.
        main.idleFor(Duration.ofSeconds(20))
        assertEquals(listOf(true, false), results)
        assertTrue(mmkv.decodeLong(VIDEO_KEY) > 0)
    }

    @Test
    fun unavailableAdsGiveFalseAndLoadNothing() {
        val provider = app.adProvider
        // Four separate ways ads become unavailable: the ad_free flag, an app config with showAd
        // false, a disabled ad config, and no provider.
        val unavailable = listOf<() -> Unit>(
            { mmkv.encode("ad_free", true) },
            { AppSettings.saveAppConfig(AppConfig().apply { showAd = false }) },
            { app.getAdConfig()!!.isAdEnabled = false },
            { app.adProvider = null },
        )
        // Each case must make showConfirmDialog answer false at once without opening a dialog. The
        // loop then undoes every change (both MMKV keys, the enabled flag, the provider) so the
        // next case is tested alone.
        for (makeUnavailable in unavailable) {
            makeUnavailable()
            val results = mutableListOf<Boolean>()
            AdFacade.showConfirmDialog(activity, "msg", 0) { results += it }
            main.idle()
            assertEquals(listOf(false), results)
            assertNull(ShadowDialog.getLatestDialog())
            mmkv.remove("ad_free").remove("app_config")
            app.getAdConfig()!!.isAdEnabled = true
            app.adProvider = provider
        }
    }

    /** The rules every ad base class applies; shows(override) tells whether the ad went ahead. */
    private fun intervalRules(key: String, interval: Long, shows: (Long) -> Boolean) {
        // Worked with interval 120000: with no stored time the ad shows. A time 60000 ago is
        // inside the interval and is refused. An override of 30000 is shorter than the 60000
        // elapsed, so it shows; 120000 is not. A negative override shows regardless.
        mmkv.remove(key)
        assertTrue("first use", shows(0))
        mmkv.encode(key, System.currentTimeMillis() - interval / 2)
        assertFalse("inside the interval", shows(0))
        assertTrue("shorter override", shows(interval / 4))
        assertFalse("longer override", shows(interval))
        assertTrue("negative override", shows(-1))
    }

    private fun adsOff() {
        mmkv.encode("ad_free", true)
    }

    @Test
    fun splashIntervalRules() {
        // A splash counts as shown when show returns without having called its dismiss callback.
        fun SplashAd.shows(override: Long): Boolean {
            var dismissed = false
            setOverrideMillis(override)
            show { dismissed = true }
            return !dismissed
        }
        val provider = app.adProvider!!
        intervalRules(SPLASH_KEY, 120_000) { provider.createSplashAd(activity, box, 800)!!.shows(it) }
        mmkv.remove(SPLASH_KEY)
        // Both splashes are created before ads are switched off. With ad_free set, override 0 is
        // refused while -1 still shows.
        val (off, forced) = List(2) { provider.createSplashAd(activity, box, 800)!! }
        adsOff()
        assertFalse(off.shows(0))
        assertTrue(forced.shows(-1))
    }

    @Test
    fun bannerIntervalRules() {
        val banner = app.adProvider!!.createBannerAd(activity, box)!!
        // A plain view goes into box first, and the attempt counts as shown only when box is empty
        // after showIfReady.
        val shows = { override: Long ->
            box.addView(View(activity))
            banner.setOverrideMillis(override)
            banner.showIfReady()
            box.childCount == 0
        }
        intervalRules(BANNER_KEY, 90_000, shows)
        mmkv.remove(BANNER_KEY)
        adsOff()
        assertFalse(shows(0))
        assertTrue(shows(-1))
    }

    @Test
    fun interstitialIntervalRules() {
        val ad = app.adProvider!!.createInterstitialAd(activity)!!
        val shows = { override: Long -> ad.setOverrideMillis(override); ad.tryShow() }
        intervalRules(INTERSTITIAL_KEY, 1_800_000, shows)
        mmkv.remove(INTERSTITIAL_KEY)
        adsOff()
        assertFalse(shows(0))
        assertTrue(shows(-1))
    }

    @Test
    fun nativeIntervalRules() {
        val ad = app.adProvider!!.createNativeAd(activity, box, 600)!!
        val events = mutableListOf<String>()
        ad.setNativeListener(object : NativeAd.NativeAdListener {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdFailed() { events += "failed" }
            override fun onAdClicked() { events += "clicked" }
            override fun onAdClosed() { events += "closed" }
        })
        // Every attempt must end in exactly one listener event, loaded or failed, and only loaded
        // counts as shown.
        val shows = { override: Long ->
            events.clear()
            ad.setOverrideMillis(override)
            ad.showIfReady()
            main.idle()
            assertTrue(events.toString(), events == listOf("loaded") || events == listOf("failed"))
            events == listOf("loaded")
        }
        intervalRules(NATIVE_KEY, 60_000, shows)
        mmkv.remove(NATIVE_KEY)
        adsOff()
        assertFalse(shows(0))
        assertTrue(shows(-1))
    }

    @Test
    fun rewardVideoIntervalRules() {
        val ad = app.adProvider!!.createRewardVideoAd(activity, AdContainer(activity), noReward)!!
        // The reward video is checked only through canShowVideo, with a 30-minute interval and no
        // ad_free cases.
        intervalRules(VIDEO_KEY, 1_800_000) { ad.setOverrideMillis(it); ad.canShowVideo() }
    }
}
