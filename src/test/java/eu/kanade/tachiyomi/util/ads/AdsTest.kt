/*
 * Robolectric tests of the banner, reward-video and forced-watch ad flows, run against TTAdNative
 * classes that answer every load through a post to the main looper. Each test starts work on
 * Dispatchers.Main, then advances the main looper with idle or idleFor so that posted loads,
 * dialog timeouts and refresh timers run in order. The @After hook clears the ads-off flag and the
 * no-fill switch so that one test's setting does not reach the next.
 */
package eu.kanade.tachiyomi.util.ads

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.TTAdNative
import eu.kanade.tachiyomi.AdPreferences
import eu.kanade.tachiyomi.RewardAdTicker
import eu.kanade.tachiyomi.TestHost
import eu.kanade.tachiyomi.ui.component.BannerView
import java.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The two hint texts asserted in the forced-watch tests come from this JSON, so they
            // must change together.
            TestHost.writeAppInfo(info = """{"enableForcedWatching":true,"rewardAdHint":"看个广告吧","watchingNotCompletedHint":"广告还没看完"}""")
            TestHost.server
        }
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Posted tasks wait on this looper until a test calls idle or idleFor, which also moves its
     * clock forward.
     */
    private val looper = shadowOf(Looper.getMainLooper())
    private val lastRewardWatchCompleted = Injekt.get<AdPreferences>().lastRewardWatchCompleted()

    @After
    fun enableAds() {
        AdFreeFlag.disableAds = false
        TTAdNative.noFill = false
    }

    /**
     * Relies on the banner view being a FrameLayout whose second child is the close mark, the
     * order TTNativeExpressAd.render adds them in; any other layout breaks the casts.
     */
    private fun closeMark(view: View) = (view as FrameLayout).getChildAt(1) as TextView

    /**
     * Idling runs the posted load and render, so the caller can count children right away.
     */
    private fun load(includeFreeAd: Boolean = false) = FrameLayout(activity).apply {
        BannerAdUtil.loadBannerAd(activity, this, includeFreeAd)
        looper.idle()
    }

    @Test
    fun bannerAdUtilShowsABannerUnlessAdsAreOff() {
        assertEquals(1, load().childCount)
        AdFreeFlag.disableAds = true
        assertEquals(0, load().childCount)
        AdFreeFlag.disableAds = false
        // With an end time of -1, a load that includes the free ad is expected to stay empty while
        // a plain load still shows a banner.
        AdFreeFlag.setAdsEndTime(-1)
        assertEquals(0, load(includeFreeAd = true).childCount)
        val container = load()
        assertEquals(1, container.childCount)
        // Closing is expected both to empty this container and to keep later loads empty.
        closeMark(container.getChildAt(0)).performClick()
        assertEquals(0, container.childCount)
        assertEquals(0, load().childCount)
    }

    @Test
    fun autoRefreshBannerReloadsAfterItsPeriodOnly() {
        val banner = BannerView(activity, BannerView.ShowPolicy.AutoRefresh(30.seconds))
        CoroutineScope(Dispatchers.Main).launch { banner.start() }
        looper.idle()
        val first = banner.getChildAt(0)
        // 31 seconds crosses one 30-second period, so the view is expected to be replaced.
        looper.idleFor(Duration.ofSeconds(31))
        val reloaded = banner.getChildAt(0)
        assertNotSame(first, reloaded)
        banner.refreshManually()
        looper.idle()
        val manual = banner.getChildAt(0)
        assertNotSame(reloaded, manual)
        // Had the ticks stayed at 30 and 60 seconds from start, idling from about 31 to 62 seconds
        // would reload; the assertion expects no reload in that span after the manual refresh.
        looper.idleFor(Duration.ofSeconds(31))
        assertSame(manual, banner.getChildAt(0))
        closeMark(manual).performClick()
        // 100 seconds spans three periods, yet a closed banner is expected to stay gone.
        looper.idleFor(Duration.ofSeconds(100))
        assertEquals(0, banner.childCount)
    }

    @Test
    fun rewardAdGivesTrueOnRewardThenAnInterstitialFalseWithNoFillAndTrueAtOnceWithAdsDisabled() {
        var rewarded: Boolean? = null
        CoroutineScope(Dispatchers.Main).launch { rewarded = RewardAdUtil.loadRewardAd(activity) }
        looper.idle()
        // The reward dialog dismisses itself after 2 seconds and then reports completion and the
        // reward, so 3 seconds of idling passes it.
        val video = ShadowDialog.getLatestDialog()
        assertTrue(video.isShowing)
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(true, rewarded)
        assertFalse(video.isShowing)
        assertNotSame(video, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // With noFill the reward load answers onError in its posted task, so a single idle is
        // enough for the false result.
        TTAdNative.noFill = true
        rewarded = null
        CoroutineScope(Dispatchers.Main).launch { rewarded = RewardAdUtil.loadRewardAd(activity) }
        looper.idle()
        assertEquals(false, rewarded)

        AdFreeFlag.disableAds = true
        rewarded = null
        // Main.immediate starts the coroutine at once, so with ads disabled the result is expected
        // without any idling.
        CoroutineScope(Dispatchers.Main.immediate).launch { rewarded = RewardAdUtil.loadRewardAd(activity) }
        assertEquals(true, rewarded)
    }

    @Test
    fun forcedRewardWatchIsMarkedUnfinishedUntilTheAdEnds() {
        CoroutineScope(Dispatchers.Main).launch { RewardAdTicker().popupRewardAd(activity) }
        looper.idle()
        assertFalse(lastRewardWatchCompleted.get())
        val hint = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("看个广告吧", hint.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // 3 seconds after agreeing covers a 2-second reward dialog, after which the watch is
        // expected to read as completed.
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(lastRewardWatchCompleted.get())
    }

    @Test
    fun anUnfinishedWatchIsPromptedAgain() {
        // Marked unfinished as after an interrupted watch, so the check is expected to show the
        // second hint.
        lastRewardWatchCompleted.set(false)
        CoroutineScope(Dispatchers.Main).launch { RewardAdTicker().checkLastRewardStatus(activity) }
        looper.idle()
        val hint = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("广告还没看完", hint.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
