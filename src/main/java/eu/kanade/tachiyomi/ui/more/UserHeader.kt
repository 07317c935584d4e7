/*
 * Draws the account header row: a spinner while the state is loading, otherwise the app icon
 * followed by either a login prompt or the welcome text, invite count and a logout button. Tapping
 * the row calls onClickUserPage, while the logout button calls onLogout on its own.
 */
package eu.kanade.tachiyomi.ui.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import eu.kanade.tachiyomi.R
import eu.kanade.tachiyomi.ui.user.UserScreenModel

@Composable
fun UserHeader(
    state: UserScreenModel.State,
    onClickUserPage: () -> Unit,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Padding comes before clickable, so the 16dp margins are not part of the tap area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 0.dp,
                end = 16.dp,
                bottom = 16.dp
            )
            .clickable(
                onClick = onClickUserPage
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // Loading takes precedence: the spinner replaces all other content and is centred by
        // Arrangement.Center.
        if (state.isLoading) {
            CircularProgressIndicator()
        } else {
            Image(
                painter = painterResource(R.drawable.ic_application_icon),
                contentDescription = "App Icon",
                modifier = Modifier
                    .size(64.dp)
                    .clip(MaterialTheme.shapes.large)
            )
            // Padding of 8dp on each side of an empty Spacer gives a 16dp gap after the icon.
            Spacer(Modifier.padding(8.dp))
            if(! state.isAlreadyLogin) {
                Text("暂未登录(点击登录)")
                // The weighted Spacer fills the leftover width, which keeps the text at the start
                // rather than centred.
                Spacer(Modifier.weight(1f))
            }else {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("欢迎回来: ${state.username}", style = MaterialTheme.typography.labelLarge)
                    Text("您已邀请${state.inviteCount}人")
                    Text("点击查看详情")
                }
                // Filling the leftover width here pushes the logout button to the end of the row.
                Spacer(Modifier.weight(1f))
                // The button takes its own taps, so pressing it calls onLogout instead of opening
                // the user page.
                TextButton(
                    onClick = onLogout,
                    content = { Text("登出") }
                )
            }
        }
    }
}
