/*
 * Holds a fixed table of invite reward tiers with two lookups over it. findNearestRule maps an
 * invite count to the highest tier reached, and findIncentive returns that tier only when it
 * differs from the count last reported.
 */
package eu.kanade.tachiyomi.ui.setting.share

/**
 * 分享待遇
 */
object ShareSpecificationUtils {
    /**
     * 邀请配置规则：邀请人数后 多少天免广告； 多少天解锁付费源
     */
    val shareSpecifications = listOf(
        Rule(1, 1, 7),
        Rule(3, 7, 15),
        Rule(5, 30, 30),
        Rule(7, 60, 60),
        Rule(10, 365, 365),
        Rule(15, -1, -1),
    )

    /**
     *  查找最近的规则
     */
    fun findNearestRule(inviteCount: Int): Rule? {
        // Counts above the top tier, such as 16 against 15, return the top tier without scanning
        // the list.
        val isAboveHighestRule =
            (shareSpecifications.lastOrNull()?.needInvited ?: 0)
                .let {
                    it < inviteCount
                }
        if (isAboveHighestRule) {
            return shareSpecifications.last()
        }
        if (inviteCount == 0) {
            return null
        }
        var nearest: Rule? = null
        // The scan relies on ascending needInvited. For 4 invites, the tiers needing 1 and 3 are
        // kept and the tier needing 5 breaks the loop, giving the tier for 3; negative counts give
        // null.
        for (index in shareSpecifications.indices) {
            val item = shareSpecifications[index]
            if (item.needInvited == inviteCount) {
                nearest = item
                break
            } else if (item.needInvited < inviteCount) {
                nearest = item
                continue
            } else if (item.needInvited > inviteCount) {
                break
            }
        }
        return nearest
    }

    /**
     * 判断激励是否要提示
     *
     * 规则：
     * 1. 获取邀请人数距离最近的规则
     * 2. 规则人数等于应上报人数，不需要提示
     * 3. 规则人数不等于上报人数，提示
     *
     * @param inviteCount 邀请人数
     * @param previousInviteCount 已上报人数
     *
     * @return 可以激励得上限规格：如果不需要激励，返回null，否则返回目前人数可以激励的上限规格
     */
    fun findIncentive(
        inviteCount: Int,
        previousInviteCount: Int
    ): Rule? {
        val nearest = findNearestRule(inviteCount)
        return if (nearest == null) {
            null
        } else if (nearest.needInvited == previousInviteCount) {
            null
        } else {
            nearest
        }
    }
}
