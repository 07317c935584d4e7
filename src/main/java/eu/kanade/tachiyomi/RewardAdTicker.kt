/*
 * Shows reward-ad prompts on a timer running on its own thread, and keeps a stored flag saying
 * whether the last ad was watched to the end. start() waits a random number of minutes from the
 * configured range. Then, if ads are enabled and an activity is current, it switches to the main
 * thread and runs popupRewardAd. That shows a hint dialog, loads the ad and records whether it
 * completed. Under forced watching, an incomplete ad leads to a second dialog that offers the ad
 * again. checkLastRewardStatus repeats that offer when the stored flag is false.
 */
package eu.kanade.tachiyomi

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import eu.kanade.tachiyomi.util.ApplicationInfoContainer
import eu.kanade.tachiyomi.util.ads.AdFreeFlag
import eu.kanade.tachiyomi.util.ads.RewardAdUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class RewardAdTicker {
    private val timerContext = newSingleThreadContext("RewardTickerThread")
    private val timerScope = CoroutineScope(timerContext)
    private val adPreferences: AdPreferences = Injekt.get()
    private val lastRewardWatchCompleted = adPreferences.lastRewardWatchCompleted()

    companion object {
        // These values are read from the injected application info once, when the companion is
        // first used. rewardAdShowCount is shared by every RewardAdTicker instance.
        private val applicationInfo = Injekt.get<ApplicationInfoContainer>().applicationInfo
        private val rewardAdRange = applicationInfo.rewardShowRange
        private var rewardAdShowCount = applicationInfo.rewardShowCount
        private val rewardAdHint = applicationInfo.rewardAdHint
        private val enableForceWatching = applicationInfo.enableForcedWatching
        private val watchingNotCompletedHint = applicationInfo.watchingNotCompletedHint
    }

    /**
     * Suspends until the dialog ends: confirming resumes with true, cancelling resumes with false.
     * Under forced watching the dialog cannot be cancelled, so only confirming resumes it.
     */
    private suspend fun showWatchingNotCompleteHint(activity: Activity): Boolean {
        return suspendCoroutine { continuation ->
            AlertDialog.Builder(activity)
                .setCancelable(!enableForceWatching)
                .setTitle("提示")
                .setMessage(watchingNotCompletedHint)
                .setPositiveButton(R.string.label_confirm) { dialog, _ ->
                    dialog.dismiss()
                    continuation.resume(true)
                }
                .setOnCancelListener { continuation.resume(false) }
                .show()
        }
    }

    private suspend fun showRewardAdHint(activity: Activity): Boolean {
        return suspendCoroutine { continuation ->
            AlertDialog.Builder(activity)
                .setCancelable(!enableForceWatching)
                .setTitle("提示")
                .setMessage(rewardAdHint)
                .setPositiveButton(R.string.label_confirm) { dialog, _ ->
                    dialog.dismiss()
                    continuation.resume(true)
                }
                .setOnCancelListener { continuation.resume(false) }
                .show()
        }
    }

    internal suspend fun popupRewardAd(activity: Activity) {
        // With forced watching, the ad counts as unwatched until it completes
        if (enableForceWatching) lastRewardWatchCompleted.set(false)

        // If the hint is declined, the method stops here. Under forced watching the flag stays
        // false, so checkLastRewardStatus will ask again later.
        if (! showRewardAdHint(activity)) return

        // Only a completed ad sets the flag to true. An ad that did not complete, with forced
        // watching off, is dropped without further prompts.
        if (RewardAdUtil.loadRewardAd(activity))
            lastRewardWatchCompleted.set(true)
        else if (enableForceWatching) {
            // This calls back into popupRewardAd whenever the retry is confirmed. Under forced
            // watching, the prompts therefore repeat until an ad completes.
            onRewardWatchingNotComplete(activity)
        }
    }

    suspend fun checkLastRewardStatus(activity: Activity) {
        if (lastRewardWatchCompleted.get()) return
        onRewardWatchingNotComplete(activity)
    }

    private suspend fun onRewardWatchingNotComplete(activity: Activity)
    {
        if (showWatchingNotCompleteHint(activity)) popupRewardAd(activity)
    }

    fun start() {
        // Pops up a reward ad after a random number of minutes, until the show count runs out
        timerScope.launch {
            // Converts minutes to milliseconds. For example, a random value of 3 gives 3 * 60 *
            // 1000 = 180000 ms.
            delay(rewardAdRange.random() * 60 * 1000L)
            while (true) {
                if (rewardAdShowCount == 0) return@launch
                with(App.currentActivity) {
                    if (!AdFreeFlag.isAdFree &&
                        this != null
                    ) {
                        // Dialogs must run on the main thread. The timer coroutine waits here
                        // until the whole prompt flow has finished, and only then decrements the
                        // count and delays again.
                        withContext(Dispatchers.Main) {
                            popupRewardAd(this@with)
                            // The count drops after every attempt, even when the hint was declined
                            // or the ad did not complete.
                            rewardAdShowCount--
                        }
                    }
                }
                delay(rewardAdRange.random() * 60 * 1000L)
            }
        }
    }
    fun stop() {
        // A cancelled scope can't launch again, so calling start() after this does nothing. The
        // thread is closed with it.
        timerScope.cancel()
        timerContext.close()
    }

}
