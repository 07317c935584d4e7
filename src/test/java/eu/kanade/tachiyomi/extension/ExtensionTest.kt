/*
 * Tests the extension manager and the extension update against a local HTTP server. The server
 * serves one package directly and another inside a zip. Packages are built with aapt when the test
 * is constructed. The server records every path requested, so tests can check which downloads
 * happened. The After hook stops the server and restores the default app info.
 */
package eu.kanade.tachiyomi.extension

import com.sun.net.httpserver.HttpServer
import eu.kanade.tachiyomi.TestHost
import eu.kanade.tachiyomi.util.ApplicationInfoContainer
import eu.kanade.tachiyomi.util.UpdateChecker
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

@RunWith(RobolectricTestRunner::class)
class ExtensionTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager: OtherExtensionManager = Injekt.get()
    /**
     * Paths in the order the server received them.
     */
    private val requests = mutableListOf<String>()

    /** An extension package made by aapt from a manifest. */
    private fun extension(name: String): ByteArray {
        // createTempFile gives a unique name, and delete with mkdirs turns that name into a
        // directory.
        val dir = File.createTempFile("ext", "").apply { delete(); mkdirs() }
        dir.resolve("AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$name"><application /></manifest>""",
        )
        ProcessBuilder("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-I",
            "/usr/share/android-framework-res/framework-res.apk", "-F", "ext.apk")
            .directory(dir).inheritIO().start().waitFor()
        return dir.resolve("ext.apk").readBytes()
    }

    /**
     * Built once per test instance, so each test runs aapt twice.
     */
    private val files = mapOf(
        "/one.apk" to extension("ext.one"),
        "/all.zip" to ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                zip.putNextEntry(ZipEntry("two.apk"))
                zip.write(extension("ext.two"))
            }
        }.toByteArray(),
    )

    /**
     * Port 0 lets the system choose a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.path
            val body = files[exchange.requestURI.path]
            // A length of -1 sends a 404 with no body. The use block still closes the stream.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        start()
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun installed(name: String) = context.filesDir.resolve("exts/$name.apk").exists()

    @After
    fun stopServer() {
        server.stop(0)
        // Later tests then start from the default info, because
        // theAppStartsWhenTheExtensionDownloadFails rewrites it.
        TestHost.writeAppInfo()
    }

    @Test
    fun addListRemoveAndUpdateAll() = runBlocking {
        assertTrue(manager.addExtension(url("/one.apk")))
        assertEquals(listOf(url("/one.apk")), manager.getAllExtensions())
        assertTrue(installed("ext.one"))
        // Deleting the installed files checks that updateAllExtensions fetches them again from the
        // stored address list.
        context.filesDir.resolve("exts").deleteRecursively()
        manager.updateAllExtensions()
        assertTrue(installed("ext.one"))
        manager.removeExtension(url("/one.apk"))
        assertFalse(installed("ext.one"))
        assertEquals(emptyList<String>(), manager.getAllExtensions())
    }

    @Test
    fun anAddressThatAnswers404AddsNothing() = runBlocking {
        // A 404 must make addExtension return false and leave the list empty.
        assertFalse(manager.addExtension(url("/missing.apk")))
        assertEquals(emptyList<String>(), manager.getAllExtensions())
    }

    @Test
    fun aNewRemoteVersionReplacesThePrivateExtensions() = runBlocking {
        manager.addExtension(url("/one.apk"))
        context.filesDir.resolve("exts/stale.apk").writeText("old")
        // A missing zip makes the check throw and leaves the stale file alone. The good zip then
        // clears the private files and installs ext.two from the zip, while the one added by
        // address comes back too.
        assertTrue(runCatching { UpdateChecker.checkExtensionsUpdate(context, "7", url("/missing.zip")) }.isFailure)
        UpdateChecker.checkExtensionsUpdate(context, "7", url("/all.zip"))
        assertFalse(context.filesDir.resolve("exts/stale.apk").exists())
        assertTrue(installed("ext.two") && installed("ext.one"))
    }

    @Test
    fun theAppStartsWhenTheExtensionDownloadFails() {
        TestHost.writeAppInfo(info = """{"extensionVersion":"8","extensionUrl11":"${url("/missing.zip")}"}""")
        // The server has to be up before onCreate reads the info.
        TestHost.server
        context.onCreate()
        // Exactly one request for the zip shows that the failed download was tried once and did
        // not stop start-up.
        assertEquals(listOf("/missing.zip"), requests)
        assertTrue(Injekt.get<ApplicationInfoContainer>() is ApplicationInfoContainer.Online)
    }

    @Test
    fun updateWithoutAnAddressOnlyUpdates() = runBlocking {
        manager.addExtension(url("/one.apk"))
        context.filesDir.resolve("exts").deleteRecursively()
        // With a null address no zip is fetched. Only the added extension is downloaded again,
        // which is the second request for the same package.
        UpdateChecker.update(context, null)
        assertTrue(installed("ext.one"))
        assertEquals(listOf("/one.apk", "/one.apk"), requests)
    }
}
