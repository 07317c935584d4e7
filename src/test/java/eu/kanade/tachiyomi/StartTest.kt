/*
 * Tests the splash flow. startSplash builds the splash activity, waits for its permission request
 * and grants it, so the flow can go on. Each test then turns the looper until the next activity, a
 * dialog or the splash finishing shows up. The app-info file sets the version the server reports,
 * and the After hook puts the render flag back.
 */
package eu.kanade.tachiyomi

import android.content.Intent
import com.bytedance.sdk.openadsdk.TTAdNative
import eu.kanade.tachiyomi.ui.main.MainActivity
import eu.kanade.tachiyomi.ui.main.SplashAdScreenActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Reading the lazy property starts the server once, before the first activity is
            // created.
            TestHost.server
        }
    }

    @After
    fun renderAds() {
        // Resets the render-failure flag so that the failure case at the end of the last test does
        // not leak into other tests.
        TTAdNative.renderFails = false
    }

    private fun startSplash(intent: Intent? = null): SplashAdScreenActivity {
        val splash = Robolectric.buildActivity(SplashAdScreenActivity::class.java, intent).setup().get()
        // The splash asks for permissions asynchronously, so the looper is turned for up to two
        // seconds until a request is recorded.
        TestHost.runLooperUntil(2000) { shadowOf(splash).lastRequestedPermission != null }
        TestHost.grantAsked(splash)
        return splash
    }

    @Test
    fun coldStartWithoutNewerVersionOpensMainWithBothTabs() {
        // Serves version 1, which this test expects not to be newer, so no update dialog stops the
        // flow.
        TestHost.writeAppInfo(version = """{"number":1}""")
        val splash = startSplash()
        var next: Intent? = null
        // The intent is kept so that MainActivity is built with the same extras the splash passed
        // it.
        assertTrue(TestHost.runLooperUntil(10000) { TestHost.startedActivity(splash, MainActivity::class.java).also { next = it } != null })
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        // Half a second of looper lets the composition settle before the texts are read.
        TestHost.runLooperUntil(500)
        val texts = TestHost.screenTexts()
        assertTrue(texts.toString(), "首页" in texts && "更多" in texts)
    }

    @Test
    fun newerForcedVersionKeepsTheUpdateDialog() {
        TestHost.writeAppInfo(version = """{"number":2,"force":1,"content":"请更新到新版本"}""")
        val splash = startSplash()
        // The dialog must appear within five seconds and still be there four seconds later.
        // MainActivity must never start, since a forced update lets nobody past.
        assertTrue(TestHost.runLooperUntil(5000) { "请更新到新版本" in TestHost.screenTexts() })
        TestHost.runLooperUntil(4000)
        assertTrue("请更新到新版本" in TestHost.screenTexts())
        assertNull(TestHost.startedActivity(splash, MainActivity::class.java))
    }

    @Test
    fun returnFromBackgroundShowsTheSplashOverTheTaskAndClosesIt() {
        TestHost.writeAppInfo()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Pause, stop, restart and resume imitate leaving the app and coming back to it.
        main.pause().stop()
        main.restart().resume()
        // Coming back is expected to start the splash, with the from-background extra set to true.
        val intent = TestHost.startedActivity(main.get(), SplashAdScreenActivity::class.java)!!
        assertTrue(intent.getBooleanExtra(SplashAdScreenActivity.EXTRA_FROM_BACKGROUND, false))
        val splash = startSplash(intent)
        // After one second the splash is still showing the ad. It has to finish by itself within
        // five more seconds without starting a second MainActivity, because the task already holds
        // one.
        TestHost.runLooperUntil(1000)
        assertFalse(splash.isFinishing)
        assertTrue(TestHost.screenTexts().toString(), "AD" in TestHost.screenTexts())
        assertTrue(TestHost.runLooperUntil(5000) { splash.isFinishing })
        assertNull(TestHost.startedActivity(splash, MainActivity::class.java))

        // With rendering forced to fail, the same background start must close the splash within a
        // second instead of showing the ad.
        TTAdNative.renderFails = true
        val failed = startSplash(intent)
        assertTrue(TestHost.runLooperUntil(1000) { failed.isFinishing })
    }
}
