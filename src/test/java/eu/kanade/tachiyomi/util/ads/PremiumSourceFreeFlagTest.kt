/*
 * Robolectric tests of PremiumSourceFreeFlag against app info naming one premium source, "paid".
 * The online list decides which sources count as premium and is kept in the "last_premium_sources"
 * preference, while the premium end time decides who counts as a premium user.
 */
package eu.kanade.tachiyomi.util.ads

import eu.kanade.tachiyomi.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tachiyomi.core.preference.PreferenceStore
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

@RunWith(RobolectricTestRunner::class)
class PremiumSourceFreeFlagTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestHost.writeAppInfo(info = """{"premiumSources":["paid"]}""")
            TestHost.server
        }
    }

    @Test
    fun onlineListIsReadAndKeptForOfflineStarts() {
        assertTrue(PremiumSourceFreeFlag.isPremiumSource("paid"))
        assertFalse(PremiumSourceFreeFlag.isPremiumSource("free"))
        // The set is expected to be kept so that an offline start, as in PremiumSourceOfflineTest,
        // can read it.
        assertEquals(setOf("paid"), Injekt.get<PreferenceStore>().getStringSet("last_premium_sources").get())
    }

    @Test
    fun premiumUserUntilTheEndTimeOrForEver() {
        // One second past gives no premium, a minute ahead gives premium, and -1 is expected to
        // mean no end, which getExpiredDate shows as the fixed text asserted.
        PremiumSourceFreeFlag.setPremiumEndTime(System.currentTimeMillis() - 1000)
        assertFalse(PremiumSourceFreeFlag.isPremiumUser)
        PremiumSourceFreeFlag.setPremiumEndTime(System.currentTimeMillis() + 60_000)
        assertTrue(PremiumSourceFreeFlag.isPremiumUser)
        PremiumSourceFreeFlag.setPremiumEndTime(-1)
        assertTrue(PremiumSourceFreeFlag.isPremiumUser)
        assertEquals("永久", PremiumSourceFreeFlag.getExpiredDate())
    }
}
