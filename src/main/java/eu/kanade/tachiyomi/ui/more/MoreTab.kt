/*
 * The more tab shows the user header and a share entry. It keeps a UserScreenModel tied to this
 * screen and reads its state as Compose state. Screens open on the outer navigator, which the tab
 * layout provides.
 */
package eu.kanade.tachiyomi.ui.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.tab.TabOptions
import eu.kanade.presentation.util.Tab
import eu.kanade.tachiyomi.R
import eu.kanade.tachiyomi.ui.setting.share.ShareScreen
import eu.kanade.tachiyomi.ui.user.UserScreenModel

object MoreTab : Tab {
    override val options: TabOptions
        @Composable
        get() = TabOptions(
            index = 4u,
            title = "更多",
            icon = rememberVectorPainter(Icons.Outlined.MoreVert),
        )

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val context = LocalContext.current
        // rememberScreenModel keeps one model for this tab across recompositions. The model's init
        // logs in again when a login was saved.
        val screenModel = rememberScreenModel { UserScreenModel(context) }
        // Collects the state flow, so each new state recomposes the header.
        val state by screenModel.state.collectAsState()
        Column {
            // When logged out, the header starts a login. Logout only clears the saved flag and
            // resets the state, with no server call.
            UserHeader(
                state = state,
                // Logged in, the header opens the invite details.
                onClickUserPage = {
                    if (state.isAlreadyLogin) navigator.push(ShareScreen()) else screenModel.login()
                },
                onLogout = screenModel::logout,
            )
            // Opens the share screen whether the user is logged in or not.
            ListItem(
                headlineContent = { Text(stringResource(R.string.label_share_with_friends)) },
                leadingContent = { Icon(Icons.Outlined.Share, contentDescription = null) },
                modifier = Modifier.clickable { navigator.push(ShareScreen()) },
            )
        }
    }
}
