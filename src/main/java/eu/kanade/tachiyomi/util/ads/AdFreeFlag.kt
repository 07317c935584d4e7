/*
 * Reads the ad-free end time from EndTimePreferences on each access and answers whether ads are
 * off now and until when.
 */
package eu.kanade.tachiyomi.util.ads

import java.text.SimpleDateFormat
import java.util.Locale
import tachiyomi.core.preference.Preference
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

object AdFreeFlag {
    /** Set from ApplicationInfo.disableAds: no ad is loaded at all. */
    var disableAds = false

    val adsEndTime: Preference<Long>
        get() = Injekt.get<EndTimePreferences>().adsEndTime()

    fun setAdsEndTime(endTime: Long) {
        adsEndTime.set(endTime)
    }

    /** Ad-free until the end time; -1 for ever. */
    val isAdFree: Boolean
        get() = adsEndTime.get().let { it == -1L || System.currentTimeMillis() < it }

    fun getExpiredDate(): String = adsEndTime.get().let {
        // -1 gives a fixed label instead of a date. Otherwise the date shows month, day and the
        // 12-hour hour in the China locale, with no minutes or AM/PM.
        if (it == -1L) "永久" else SimpleDateFormat("MM月dd号hh点", Locale.CHINA).format(it)
    }
}
