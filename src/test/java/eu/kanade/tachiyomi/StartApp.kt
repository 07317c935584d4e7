/*
 * Drives a whole app run in Robolectric. It starts the launcher activity, then follows every
 * component start the current activity asks for. launch keeps the controllers in start order and
 * tears them down when an intent clears the task. Meanwhile run turns the main looper in real
 * time, answering permission requests on each pass. At the end it prints the screen texts and
 * renders the top activity's decor view to a PNG.
 */
package eu.kanade.tachiyomi

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): runs the app in Robolectric as Android would, with the server
 * stand-in answering from -Dapp.info. The App starts, then the launcher activity and each activity
 * that opens; asked permissions are granted as a user would. After -Dapp.seconds (default 10) of
 * main looper it prints the texts on screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestHost.server
        }
    }

    /**
     * The activities still alive, in start order, so that a task-clearing start can close them
     * all.
     */
    private val started = mutableListOf<ActivityController<Activity>>()

    /** Starts an activity; one that clears the task closes those before it. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(className: String, intent: Intent? = null): Activity {
        // setup takes the new activity through create, start and resume before it is recorded.
        val controller = Robolectric.buildActivity(Class.forName(className) as Class<Activity>, intent).setup()
        // A null intent counts as flags 0, so the first launch never clears anything.
        if ((intent?.flags ?: 0) and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            // Each earlier activity goes through pause, stop and destroy, as the platform does
            // when a task is cleared.
            started.forEach { it.pause().stop().destroy() }
            started.clear()
        }
        started += controller
        return controller.get()
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The class name comes from the package's launch intent, so the run starts at whatever
        // activity the manifest declares.
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        // The property is read in seconds and converted to milliseconds, so the default 10 becomes
        // 10000.
        TestHost.runLooperUntil(System.getProperty("app.seconds", "10").toLong() * 1000) {
            TestHost.grantAsked(activity)
            // The sequence drains started intents until one names a component, so component-less
            // starts such as permission requests are skipped and consumed.
            generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }
                ?.let { activity = launch(it.component!!.className, it) }
            // Returning false keeps the loop running for the full time instead of stopping early.
            false
        }
        println("Texts on screen:")
        TestHost.screenTexts().forEach { println("  $it") }
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size. Drawing real pixels relies on the
        // NATIVE graphics mode set on the class.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // outputStream fails if the target directory is missing, so it has to exist before the
        // run.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
