/*
 * Wraps the verification server's calls. Each call is a POST through ShuanqNetworkUtils with a map
 * of fields, decoded into a serializable type when an answer is wanted. login ties the calls
 * together: it makes or reads this device's account name, registers it, then loads its UserInfo.
 */
package eu.kanade.tachiyomi.util

import android.content.Context
import eu.kanade.tachiyomi.R
import eu.kanade.tachiyomi.data.verification.ApplicationInfo
import eu.kanade.tachiyomi.data.verification.UserInfo
import eu.kanade.tachiyomi.data.verification.Version
import java.util.UUID
import tachiyomi.core.preference.PreferenceStore
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

/**
 * The verification server's calls.
 */
class VerificationUtil(private val context: Context) {
    /** This device's account name, made once and kept. */
    private val deviceAccount = Injekt.get<PreferenceStore>().getString("device_account")

    /**
     * Unlike the user calls, this one reads the app id from resources instead of taking it as an
     * argument.
     */
    suspend fun loadApplicationInfo(): Result<ApplicationInfo> = ShuanqNetworkUtils.postAndDeserialize(
        "app/info",
        mapOf("appId" to context.getString(R.string.app_id)),
        ApplicationInfo.serializer(),
    )

    /**
     * The server's latest version when its number is above currentVersion; null otherwise or
     * when the call fails.
     */
    suspend fun checkUpdate(id: Int, currentVersion: Int): Version? =
        ShuanqNetworkUtils.postAndDeserialize("app/version", mapOf("id" to id), Version.serializer())
            .getOrNull()
            ?.takeIf { it.number > currentVersion }

    /** Fails with UserAlreadyExistsException when the account exists. */
    suspend fun register(appId: String, username: String) =
        ShuanqNetworkUtils.post("user/register", mapOf("appId" to appId, "username" to username))

    /**
     * Decoded with UserInfo's generated serializer, so fields missing from the answer take their
     * defaults.
     */
    suspend fun loadUser(appId: String, username: String): Result<UserInfo> =
        ShuanqNetworkUtils.postAndDeserialize(
            "user/info",
            mapOf("appId" to appId, "username" to username),
            UserInfo.serializer(),
        )

    suspend fun activeShareCode(appId: String, username: String, shareCode: String) =
        ShuanqNetworkUtils.post(
            "share/activate",
            mapOf("appId" to appId, "username" to username, "shareCode" to shareCode),
        )

    /**
     * This device's account: registered when new, then loaded.
     */
    suspend fun login(appId: String): Result<UserInfo> {
        val username = deviceAccount.get().ifEmpty {
            // A new name is the first 12 hex digits of a random UUID with the dashes removed. It
            // is saved before register, so every later login reuses it.
            UUID.randomUUID().toString().replace("-", "").take(12).also(deviceAccount::set)
        }
        // Register comes first. An existing account counts as success, and any other failure is
        // rethrown, which skips the load. getOrThrow then turns a failed load into this result's
        // failure.
        return register(appId, username)
            .recoverCatching { if (it !== UserAlreadyExistsException) throw it }
            .mapCatching { loadUser(appId, username).getOrThrow() }
    }
}
