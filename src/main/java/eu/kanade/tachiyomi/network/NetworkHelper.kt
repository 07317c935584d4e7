/*
 * Holds one OkHttpClient with default settings, shared through Injekt.
 */
package eu.kanade.tachiyomi.network

import okhttp3.OkHttpClient

class NetworkHelper {
    val client: OkHttpClient = OkHttpClient()
}
