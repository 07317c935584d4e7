/*
 * Immutable value type pairing an invite count with two day counts.
 */
package eu.kanade.tachiyomi.ui.setting.share

data class Rule(
    val needInvited: Int,
    val freeAdDays: Int,
    val premiumSourceDays: Int
)
