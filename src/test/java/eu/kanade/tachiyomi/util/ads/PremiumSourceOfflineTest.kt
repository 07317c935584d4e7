/*
 * Checks that PremiumSourceFreeFlag falls back on the premium-source set kept in the
 * "last_premium_sources" preference.
 */
package eu.kanade.tachiyomi.util.ads

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tachiyomi.core.preference.PreferenceStore
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/** No server here: the app starts offline. */
@RunWith(RobolectricTestRunner::class)
class PremiumSourceOfflineTest {
    @Test
    fun offlineStartReadsTheListKeptOnline() {
        // Written before any lookup in this test, so "paid" can only be found through this kept
        // set.
        Injekt.get<PreferenceStore>().getStringSet("last_premium_sources").set(setOf("paid"))
        assertTrue(PremiumSourceFreeFlag.isPremiumSource("paid"))
        assertFalse(PremiumSourceFreeFlag.isPremiumSource("free"))
    }
}
