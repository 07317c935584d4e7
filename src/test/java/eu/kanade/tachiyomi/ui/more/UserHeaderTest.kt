/*
 * Checks the login header on the more tab of MainActivity. The activity starts fresh for each
 * test, the Before hook opens the tab, and the tests click the header and wait for the user text.
 * The second test points the client at a dead port for its body and restores the address
 * afterwards.
 */
package eu.kanade.tachiyomi.ui.more

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import eu.kanade.tachiyomi.TestHost
import eu.kanade.tachiyomi.ui.main.MainActivity
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserHeaderTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Starts the server before the rule launches MainActivity.
            TestHost.server
        }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun openMoreTab() {
        compose.onNodeWithText("更多").performClick()
    }

    /**
     * Matches by substring because the welcome line ends with the user name.
     */
    private fun waitForText(text: String) = compose.waitUntil(5000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun logInShowsTheUserAndLogOutForgetsIt() {
        compose.onNodeWithText("暂未登录(点击登录)").performClick()
        // Logging in must show the welcome line and an invite count of zero; logging out must
        // bring back the logged-out prompt.
        waitForText("欢迎回来: ")
        compose.onNodeWithText("您已邀请0人").assertExists()
        compose.onNodeWithText("登出").performClick()
        compose.onNodeWithText("暂未登录(点击登录)").assertExists()
    }

    @Test
    fun withTheServerDownTheHeaderStaysLoggedOut() {
        val url = System.getProperty("verification.url")
        // Nothing listens on this port. The header must stay logged out, and finally restores the
        // property for later tests.
        System.setProperty("verification.url", "http://127.0.0.1:1/")
        try {
            compose.onNodeWithText("暂未登录(点击登录)").performClick()
            compose.waitUntil(5000) { compose.onAllNodesWithText("暂未登录(点击登录)").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("欢迎回来: ", substring = true).assertDoesNotExist()
        } finally {
            System.setProperty("verification.url", url)
        }
    }
}
