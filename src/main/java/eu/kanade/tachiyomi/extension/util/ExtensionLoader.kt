/*
 * Installs extension packages into a private folder, one file per package name, from a single
 * file, a zip in the app assets or a downloaded zip. Both zip paths go through installZip, which
 * writes each entry to one temporary file and passes it to installPrivateExtensionFile.
 */
package eu.kanade.tachiyomi.extension.util

import android.content.Context
import eu.kanade.tachiyomi.network.GET
import eu.kanade.tachiyomi.network.awaitSuccess
import eu.kanade.tachiyomi.util.client
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream
import tachiyomi.core.util.lang.withIOContext

/**
 * Keeps extension packages in the app's private folder, one file per package name.
 */
object ExtensionLoader {
    private const val BUILT_IN_EXTENSIONS = "extensions.zip"

    private fun privateExtensionDir(context: Context) = context.filesDir.resolve("exts")

    /**
     * Copies the package into the private folder; its name, or null when the file is no package.
     */
    fun installPrivateExtensionFile(context: Context, file: File): String? {
        // Reads the archive's package name without installing it; a file that is not a package
        // gives null, and nothing is copied.
        val name = context.packageManager.getPackageArchiveInfo(file.path, 0)?.packageName
            ?: return null
        val dir = privateExtensionDir(context).apply { mkdirs() }
        file.copyTo(dir.resolve("$name.apk"), overwrite = true)
        return name
    }

    fun uninstallPrivateExtension(context: Context, name: String) {
        privateExtensionDir(context).resolve("$name.apk").delete()
    }

    fun uninstallAllPrivateExtension(context: Context) {
        // Removes the folder itself as well; installPrivateExtensionFile creates it again with
        // mkdirs.
        privateExtensionDir(context).deleteRecursively()
    }

    fun unzipBuiltInExtensions(context: Context) {
        context.assets.open(BUILT_IN_EXTENSIONS).use { installZip(context, it) }
    }

    suspend fun downloadExtensionsFrom(context: Context, url: String) = withIOContext {
        client.newCall(GET(url)).awaitSuccess()
            .body.byteStream().use { installZip(context, it) }
    }

    private fun installZip(context: Context, input: InputStream) {
        val file = File.createTempFile("ext", ".apk", context.cacheDir)
        ZipInputStream(input).use { zip ->
            while (zip.nextEntry != null) {
                // Copies only the current entry, because the zip stream stops at the end of that
                // entry. An entry that is not a package is skipped through the null return.
                file.outputStream().use { zip.copyTo(it) }
                installPrivateExtensionFile(context, file)
            }
        }
        file.delete()
    }
}
