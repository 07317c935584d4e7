/*
 * Pins the share-rule tiers through their counts. findNearestRule returns the highest tier whose
 * count is at or below the given number. findIncentive returns that tier only while the second
 * argument is below its count. The formatter writes one line for each rule.
 */
package eu.kanade.tachiyomi.ui.setting.share

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ShareRulesTest {
    @Test
    fun findNearestRuleAtZeroBetweenOnAndAboveTheTiers() {
        // Zero invites sit below the lowest tier, so there is none. At 4 the nearest is 3, at 5
        // the tier 5 itself, and at 20 the top tier of 15.
        assertNull(ShareSpecificationUtils.findNearestRule(0))
        assertEquals(Rule(3, 7, 15), ShareSpecificationUtils.findNearestRule(4))
        assertEquals(Rule(5, 30, 30), ShareSpecificationUtils.findNearestRule(5))
        assertEquals(Rule(15, -1, -1), ShareSpecificationUtils.findNearestRule(20))
    }

    @Test
    fun findIncentiveGivesARuleOnlyOnceItIsRewarded() {
        assertNull(ShareSpecificationUtils.findIncentive(0, 0))
        // With 4 invites the 3-person tier counts when the second argument is 1, but not when it
        // is 3. The top tier still counts at 16 with 10.
        assertEquals(Rule(3, 7, 15), ShareSpecificationUtils.findIncentive(4, 1))
        assertNull(ShareSpecificationUtils.findIncentive(4, 3))
        assertEquals(Rule(15, -1, -1), ShareSpecificationUtils.findIncentive(16, 10))
    }

    @Test
    fun parseShareSpecificationsWritesOneLineARule() {
        // The value -1 is written as permanent in place of a day count.
        assertEquals(
            "1人 免广告1天 解锁源7天\n15人 永久免广告 永久解锁源",
            parseShareSpecifications(listOf(Rule(1, 1, 7), Rule(15, -1, -1))),
        )
    }
}
