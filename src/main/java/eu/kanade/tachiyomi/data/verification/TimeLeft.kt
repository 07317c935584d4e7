/*
 * Serializable duration split into second, minute, hour and day counts.
 */
package eu.kanade.tachiyomi.data.verification

import kotlinx.serialization.Serializable

@Serializable
data class TimeLeft(
    val second: Long,
    val minute: Long,
    val hour: Long,
    val day: Long,
)
