/*
 * Wraps a single token string as a serializable value.
 */
package eu.kanade.tachiyomi.data.verification

import kotlinx.serialization.Serializable

@Serializable
data class CardInfo(val token: String)
