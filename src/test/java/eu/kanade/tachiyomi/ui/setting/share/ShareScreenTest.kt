/*
 * Drives the share screen of MainActivity against the server, using second accounts that the
 * client registers directly. The Before hook grants storage, opens the screen, waits for the zero
 * count and reads the app's own share code. The tests copy the share text, activate codes, and
 * refresh the count to check that a reward is given only once.
 */
package eu.kanade.tachiyomi.ui.setting.share

import android.Manifest
import android.content.ClipboardManager
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import eu.kanade.tachiyomi.TestHost
import eu.kanade.tachiyomi.ui.main.MainActivity
import eu.kanade.tachiyomi.util.VerificationUtil
import eu.kanade.tachiyomi.util.ads.AdFreeFlag
import eu.kanade.tachiyomi.util.ads.PremiumSourceFreeFlag
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

@RunWith(RobolectricTestRunner::class)
class ShareScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // downloadUrl is written before the server starts, so the copied share text can
            // include it.
            TestHost.writeAppInfo(info = """{"downloadUrl":"http://download.invalid/app.apk"}""")
            TestHost.server
        }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val verificationUtil: VerificationUtil = Injekt.get()
    private lateinit var ownCode: String

    /** A second account at the server: its share code. */
    private fun friend(name: String) = runBlocking {
        verificationUtil.register("2705", name)
        verificationUtil.loadUser("2705", name).getOrThrow().shareCode
    }

    private fun waitForText(text: String) = compose.waitUntil(5000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Before
    fun openShareScreen() {
        // Granting storage up front keeps the screen from stopping at a permission request.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        compose.onNodeWithText("更多").performClick()
        compose.onNodeWithText("分享给好友").performClick()
        waitForText("你已经邀请了0人")
        // The own code is read only after the screen has loaded, by which time the app has logged
        // in.
        ownCode = runBlocking { verificationUtil.login("2705").getOrThrow().shareCode }
    }

    @Test
    fun showsTheOwnShareCodeAndCopiesTheShareText() {
        compose.onNodeWithText(ownCode).assertExists()
        compose.onNodeWithText("复制").performClick()
        // The share text has to contain the own code in its brackets and the download address.
        val text = compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertTrue(text.contains("【$ownCode】") && text.contains("http://download.invalid/app.apk"))
    }

    @Test
    fun activatingAFriendsCodeRaisesItsCount() {
        val code = friend("friend")
        compose.onNodeWithText("好友的分享码").performTextInput(code)
        compose.onNodeWithText("激活").performClick()
        waitForText("激活成功")
        // Activating the friend's code must show success and raise that friend's invite count at
        // the server to 1.
        assertEquals(1, runBlocking { verificationUtil.loadUser("2705", "friend").getOrThrow().inviteCount })
    }

    @Test
    fun anUnknownCodeShowsTheServersMessage() {
        compose.onNodeWithText("好友的分享码").performTextInput("UNKNOWN")
        compose.onNodeWithText("激活").performClick()
        // The server's message for an unknown code is shown as it is.
        waitForText("分享码不存在")
    }

    @Test
    fun refreshingAfterAnInviteRewardsItsRuleOnce() {
        friend("invitee")
        // An invitee activates the own code on the server side, so the app only learns of it on
        // refresh.
        runBlocking { verificationUtil.activeShareCode("2705", "invitee", ownCode).getOrThrow() }
        compose.onNodeWithText("更新数量").performClick()
        compose.waitUntil(5000) { compose.onAllNodesWithText("获得1天免广告", substring = true).fetchSemanticsNodes().isNotEmpty() }
        val adsEnd = AdFreeFlag.adsEndTime.get()
        val premiumEnd = PremiumSourceFreeFlag.premiumEndTime.get()
        // The first refresh must show the one-day reward dialog and move both end times into the
        // future, with the premium end after the ad-free end.
        assertTrue(adsEnd > System.currentTimeMillis() && premiumEnd > adsEnd)
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("更新数量").performClick()
        // The second refresh must not reward again: no dialog, and both end times unchanged.
        compose.waitUntil(5000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("获得1天免广告", substring = true).assertDoesNotExist()
        assertEquals(adsEnd, AdFreeFlag.adsEndTime.get())
        assertEquals(premiumEnd, PremiumSourceFreeFlag.premiumEndTime.get())
    }
}
