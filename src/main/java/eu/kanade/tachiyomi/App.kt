/*
 * Sets up the app: onCreate registers the shared singletons in Injekt, loads the application info
 * container, then watches every activity's lifecycle. The start and stop callbacks count visible
 * activities to tell when the task leaves the foreground, so the next start opens the splash ad.
 * The resume and pause callbacks keep currentActivity on the front activity.
 */
package eu.kanade.tachiyomi

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import eu.kanade.domain.source.service.SourcePreferences
import eu.kanade.tachiyomi.extension.OtherExtensionManager
import eu.kanade.tachiyomi.network.NetworkHelper
import eu.kanade.tachiyomi.ui.main.SplashAdScreenActivity
import eu.kanade.tachiyomi.util.ApplicationInfoContainer
import eu.kanade.tachiyomi.util.VerificationUtil
import eu.kanade.tachiyomi.util.ads.EndTimePreferences
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import tachiyomi.core.preference.AndroidPreferenceStore
import tachiyomi.core.preference.PreferenceStore
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.addSingleton
import uy.kohesive.injekt.api.get

open class App : Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        /** The resumed activity, null while none is. */
        var currentActivity: Activity? = null
            /**
             * Only the lifecycle callbacks below change it.
             */
            private set
    }

    private var startedActivities = 0
    /**
     * Set when the last started activity stops for good, and cleared on the next start.
     */
    private var inBackground = false

    override fun onCreate() {
        super.onCreate()
        // The preference store goes first, since the preference classes below take it from
        // Injekt.get().
        Injekt.addSingleton<PreferenceStore>(AndroidPreferenceStore(this))
        Injekt.addSingleton(NetworkHelper())
        Injekt.addSingleton(SourcePreferences(Injekt.get()))
        Injekt.addSingleton(AdPreferences(Injekt.get()))
        Injekt.addSingleton(EndTimePreferences(Injekt.get()))
        Injekt.addSingleton(VerificationUtil(this))
        Injekt.addSingleton(OtherExtensionManager(this))
        // Screens read the container, so it is loaded before any of them starts. It is set before
        // the extension update, whose failure leaves the update to the next start.
        val container = Ref.ObjectRef<ApplicationInfoContainer>()
        // runBlocking holds onCreate until the load ends, and runCatching keeps a thrown error
        // from ending the start.
        runBlocking { runCatching { registerInjectablesLoad(Injekt.get(), container, this@App) } }
        Injekt.addSingleton(container.element)
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        // Back from the background: the splash ad shows over the task.
        if (inBackground && activity !is SplashAdScreenActivity) {
            activity.startActivity(
                Intent(activity, SplashAdScreenActivity::class.java)
                    .putExtra(SplashAdScreenActivity.EXTRA_FROM_BACKGROUND, true),
            )
        }
        // Cleared after the check, so only the first start after a return opens the splash.
        inBackground = false
    }

    override fun onActivityStopped(activity: Activity) {
        // A rotation stops and restarts the activity, and isChangingConfigurations keeps that from
        // counting as leaving. Example: the one visible activity stops, the count goes from 1 to
        // 0, no rotation, so inBackground becomes true.
        inBackground = --startedActivities == 0 && !activity.isChangingConfigurations
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only when the paused activity is the one recorded, so a different recorded
        // activity stays.
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
