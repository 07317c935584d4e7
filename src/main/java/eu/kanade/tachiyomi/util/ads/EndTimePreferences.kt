/*
 * Gives the two end-time preferences from the shared store. ShareScreenViewModel extends both, and
 * AdFreeFlag reads the ads one.
 */
package eu.kanade.tachiyomi.util.ads

import tachiyomi.core.preference.PreferenceStore

/**
 * End times in epoch milliseconds: -1 for ever, 0 never granted.
 */
class EndTimePreferences(private val preferenceStore: PreferenceStore) {
    fun premiumEndTime() = preferenceStore.getLong("premium_end_time")

    fun adsEndTime() = preferenceStore.getLong("ads_end_time")
}
