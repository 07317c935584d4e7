/*
 * Keeps a user-managed list of extensions fetched from arbitrary URLs, stored in the otherSources
 * preference as a map from URL to installed name. Adding or updating downloads the package on the
 * IO context, writes it to a randomly named file under the cache's exts folder and hands that file
 * to ExtensionLoader for private installation. A URL enters the map only after installation yields
 * a name, and removal uninstalls by that stored name before dropping the entry.
 */
package eu.kanade.tachiyomi.extension

import android.content.Context
import eu.kanade.domain.source.service.SourcePreferences
import eu.kanade.tachiyomi.extension.util.ExtensionLoader
import eu.kanade.tachiyomi.network.GET
import eu.kanade.tachiyomi.network.NetworkHelper
import eu.kanade.tachiyomi.network.awaitSuccess
import java.io.File
import java.io.InputStream
import tachiyomi.core.util.lang.withIOContext
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class OtherExtensionManager(
    private val context: Context,
    private val sourcesPreferences: SourcePreferences = Injekt.get(),
    private val networkHelper: NetworkHelper = Injekt.get(),
) {
    /**
     * Returns true only when download and install produced a name; on failure the preference is
     * left unchanged.
     */
    suspend fun addExtension(url: String): Boolean {
        val name = updateExtension(url)
        if (name != null) {
            val preference = sourcesPreferences.otherSources()
            val map = preference.get()
            map[url] = name
            preference.set(map)
        }
        return name != null
    }

    fun removeExtension(url: String) {
        val others = sourcesPreferences.otherSources().get()
        // The URL must already be in the map; an unknown URL throws here before anything is
        // uninstalled.
        val name = others[url]!!
        ExtensionLoader.uninstallPrivateExtension(context, name)
        others.remove(url)
        sourcesPreferences.otherSources().set(others)
    }

    suspend fun updateAllExtensions(): Unit = withIOContext {
        // Re-downloads every stored URL; the success flags are discarded, and failed downloads
        // keep their map entries.
        sourcesPreferences.otherSources().get().map { (url, _) ->
            downloadAndLoadExtension(url) != null
        }
    }

    private suspend fun updateExtension(url: String): String? = withIOContext {
        downloadAndLoadExtension(url)
    }

    fun getAllExtensions(): List<String> {
        return sourcesPreferences.otherSources().get().map { it.key }
    }

    private suspend fun downloadAndLoadExtension(url: String): String? {
        // Any failure, including a non-success HTTP response from awaitSuccess, is printed and
        // turned into null.
        return runCatching {
            val file = networkHelper.client
                .newCall(GET(url))
                .awaitSuccess()
                .body.byteStream()
                .let(::saveToCacheFolder)
            ExtensionLoader.installPrivateExtensionFile(context, file)
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()
    }

    private fun saveToCacheFolder(inputStream: InputStream): File {
        val cache = context.cacheDir.resolve("exts").apply { mkdirs() }

        val file = cache.resolve(randomFileName(12))
        inputStream.use { input ->
            file.outputStream().use {
                input.copyTo(it)
            }
        }

        return file
    }

    private fun randomFileName(size: Int): String {
        // There are 62 symbols, so a 12-character name has 62^12 possible values.
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (0 until size).map { chars.random() }.joinToString("")
    }
}
