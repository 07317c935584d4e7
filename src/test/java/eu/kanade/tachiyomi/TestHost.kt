/*
 * Shared helpers for the Robolectric tests. They start the verification server once per JVM and
 * publish its address in verification.url. Tests set the served data through writeAppInfo, and the
 * server reads that file. Other helpers answer permission requests, read started intents, turn the
 * main looper and collect screen texts.
 */
package eu.kanade.tachiyomi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import verificationserver.VerificationServer

/**
 * Test host helpers: the server stand-in (one per test JVM, up before the App starts), the user's
 * answer to a permission request, the main looper and the texts on screen.
 */
object TestHost {
    /** The app-info file: -Dapp.info, else a temporary one that tests write. */
    val appInfoFile: File = System.getProperty("app.info")?.let(::File) ?: File.createTempFile("app-info", ".json")
    /**
     * The last permission request already granted, so a request that is still the latest is not
     * answered twice.
     */
    private var answered: Any? = null

    /**
     * The lazy block runs once per JVM, and every test class touches it in its setup.
     */
    val server by lazy {
        // An empty file gets the default contents first, so the server always has valid JSON to
        // serve.
        if (appInfoFile.length() == 0L) writeAppInfo()
        // The port comes from the running server, and the property tells the app's client where to
        // connect.
        VerificationServer(appInfoFile).also { System.setProperty("verification.url", "http://127.0.0.1:${it.port}/") }
    }

    /**
     * Both parts are wrapped in one object. The defaults give an empty info object and version
     * number 1.
     */
    fun writeAppInfo(info: String = "{}", version: String = """{"number":1}""") =
        appInfoFile.writeText("""{"info":$info,"version":$version}""")

    /** Grants what the activity asked for, as a user would. */
    fun grantAsked(activity: Activity) {
        // Returns early when nothing has been asked yet.
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === answered) return
        answered = request
        // Granting at the application level makes later permission checks pass. The callback then
        // tells the activity, as the real dialog's answer would.
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
        )
    }

    /** The next activity started by the context of that class, skipping others such as permission requests. */
    fun startedActivity(context: Context, activity: Class<*>): Intent? =
        generateSequence { shadowOf(context as? Activity ?: RuntimeEnvironment.getApplication()).nextStartedActivity }
            .firstOrNull { it.component?.className == activity.name }

    /** Runs the main looper, its clock following the real one, until done or the time is up. */
    fun runLooperUntil(millis: Long, done: () -> Boolean = { false }): Boolean {
        // Each pass sleeps 10 ms and advances the looper by the real time that passed, for example
        // 12 ms. done is checked after every step, and once more after time is up.
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        while (last < end) {
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            if (done()) return true
        }
        return done()
    }

    /** The texts shown in every window: Compose texts and plain TextViews. */
    fun screenTexts(): List<String> {
        val texts = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
            node.children.forEach(::collect)
        }
        fun walk(view: View) {
            // Hidden views and everything under them are skipped.
            if (!view.isShown) return
            // Compose roots are read through the unmerged semantics tree, so each text node counts
            // separately.
            if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is TextView) texts += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        // mViews is the platform's private list of every window's root view, so dialogs and popups
        // are included. It is read by reflection because nothing public exposes it.
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").forEach(::walk)
        return texts
    }
}
