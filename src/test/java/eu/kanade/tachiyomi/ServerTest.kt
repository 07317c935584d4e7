/*
 * Exercises the verification client against the local test server. It covers the start-up load,
 * the update check and the mapping of server error codes to exceptions. The class-wide setup
 * starts the server once. Each test then rewrites the app-info file, and the server reads that
 * file on every request.
 */
package eu.kanade.tachiyomi

import eu.kanade.tachiyomi.data.verification.ApplicationInfo
import eu.kanade.tachiyomi.data.verification.Version
import eu.kanade.tachiyomi.util.ApplicationInfoContainer
import eu.kanade.tachiyomi.util.ShuanqException
import eu.kanade.tachiyomi.util.ShuanqNetworkUtils
import eu.kanade.tachiyomi.util.UpdateChecker
import eu.kanade.tachiyomi.util.UserAlreadyExistsException
import eu.kanade.tachiyomi.util.VerificationUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tachiyomi.core.preference.PreferenceStore
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

@RunWith(RobolectricTestRunner::class)
class ServerTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Reading the lazy property starts the server and sets verification.url before any
            // test asks the client for anything.
            TestHost.server
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val verificationUtil: VerificationUtil = Injekt.get()

    /**
     * registerInjectablesLoad fills the reference it is given. runBlocking waits for it to finish,
     * and element returns what it stored.
     */
    private fun load() = Ref.ObjectRef<ApplicationInfoContainer>().apply {
        runBlocking { registerInjectablesLoad(verificationUtil, this@apply, context) }
    }.element

    @Test
    fun startUpLoadIsOnlineWithTheFileValuesAndUnzipsTheBuiltInExtensions() {
        // unknownKey lets the test check that fields outside ApplicationInfo are skipped, since
        // the parse still ends Online and equal to the expected value.
        TestHost.writeAppInfo(
            info = """{"rewardShowRange":[2,4],"rewardShowCount":3,"premiumSources":["a"],"disableAds":true,
                "extensionVersion":"0","extensionUrl11":"http://127.0.0.1:1/","unknownKey":1}""",
        )
        val container = load()
        assertTrue(container is ApplicationInfoContainer.Online)
        val expected = ApplicationInfo(
            extensionVersion = "0",
            extensionUrl11 = "http://127.0.0.1:1/",
            rewardShowRange = 2..4,
            rewardShowCount = 3,
            disableAds = true,
            premiumSources = listOf("a"),
        )
        assertEquals(expected, container.applicationInfo)
        // Besides reading the info, the start-up load unpacks the built-in extension into
        // files/exts and records UpdateChecker.VERSION under lastInstallVersion.
        assertTrue(context.filesDir.resolve("exts/eu.kanade.tachiyomi.extension.builtin.apk").exists())
        assertEquals(UpdateChecker.VERSION, Injekt.get<PreferenceStore>().getString("lastInstallVersion").get())
    }

    @Test
    fun startUpLoadIsOfflineWhenNothingAnswers() {
        val url = System.getProperty("verification.url")
        // Points the client at a local port where nothing listens. The finally block restores the
        // property, so later tests reach the server again.
        System.setProperty("verification.url", "http://127.0.0.1:1/")
        try {
            assertSame(ApplicationInfoContainer.Offline, load())
        } finally {
            System.setProperty("verification.url", url)
        }
    }

    @Test
    fun checkUpdateGivesOnlyANewerVersion() = runBlocking {
        TestHost.writeAppInfo(version = """{"number":3,"complete_package":"http://example.invalid/a.apk","force":1}""")
        // The server offers version 3. From current version 2 that is newer, so a Version comes
        // back; from version 3 the result is null.
        val newer = verificationUtil.checkUpdate(2705, 2)!!
        assertEquals(Version(3, "http://example.invalid/a.apk", 1), newer)
        assertTrue(newer.isForceUpdate())
        assertNull(verificationUtil.checkUpdate(2705, 3))
    }

    @Test
    fun serverCodesBecomeExceptionsAndDataIsDecoded() = runBlocking {
        val params = mapOf("appId" to "2705", "username" to "reader")
        // The first register succeeds. A second one with the same name maps to the
        // UserAlreadyExistsException object itself. An unknown share code becomes a
        // ShuanqException that carries the server's message text.
        assertTrue(ShuanqNetworkUtils.post("user/register", params).isSuccess)
        assertSame(UserAlreadyExistsException, ShuanqNetworkUtils.post("user/register", params).exceptionOrNull())
        val refused = ShuanqNetworkUtils.post("share/activate", params + ("shareCode" to "UNKNOWN")).exceptionOrNull()
        assertTrue(refused is ShuanqException)
        assertEquals("分享码不存在", refused!!.message)
        assertEquals("reader", verificationUtil.loadUser("2705", "reader").getOrThrow().username)
    }
}
