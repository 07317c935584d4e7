/*
 * Keeps the reward-watch flag in the preference store; it reads true when the flag was never set.
 */
package eu.kanade.tachiyomi

import tachiyomi.core.preference.PreferenceStore

class AdPreferences(private val preferenceStore: PreferenceStore) {
    /** False while a forced reward watch is left unfinished. */
    fun lastRewardWatchCompleted() = preferenceStore.getBoolean("last_reward_watch_completed", true)
}
