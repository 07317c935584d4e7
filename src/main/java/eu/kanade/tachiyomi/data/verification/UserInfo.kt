/*
 * Account data from the server; a missing invite count or activation defaults to 0 or false.
 */
package eu.kanade.tachiyomi.data.verification

import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val username: String,
    val shareCode: String,
    val inviteCount: Int = 0,
    val activated: Boolean = false,
)
