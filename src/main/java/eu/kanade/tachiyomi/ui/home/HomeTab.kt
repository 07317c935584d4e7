/*
 * Registers the home screen as a navigation tab at index 2, with an outlined home icon and the
 * action_search string as its title, and draws HomeScreen as its content.
 */
package eu.kanade.tachiyomi.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.stringResource
import cafe.adriel.voyager.navigator.tab.TabOptions
import eu.kanade.presentation.util.Tab
import eu.kanade.tachiyomi.R

object HomeTab : Tab {
    override val options: TabOptions
        /**
         * The getter is composable because the icon painter and the title string are resolved
         * during composition.
         */
        @Composable
        get() {
            val icon = rememberVectorPainter(Icons.Outlined.Home)
            val title = stringResource(R.string.action_search)
            return TabOptions(
                index = 2u,
                title = title,
                icon = icon,
            )
        }

    @Composable
    override fun Content() {
        HomeScreen()
    }
}
