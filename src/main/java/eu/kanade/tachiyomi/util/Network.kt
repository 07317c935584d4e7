/*
 * Top-level shortcuts: client reads the shared OkHttpClient from Injekt on each access, and
 * serializer ignores unknown JSON keys.
 */
package eu.kanade.tachiyomi.util

import eu.kanade.tachiyomi.network.NetworkHelper
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

val client: OkHttpClient
    get() = Injekt.get<NetworkHelper>().client

val serializer = Json { ignoreUnknownKeys = true }
