/*
 * Lays out the share settings body as a padded column: the user's own share code panel comes
 * first, fed with the invite total, the local code and four callbacks, and an activation card
 * wired to onActive sits below it. All data comes from ShareScreenViewModel.State, and these
 * composables keep no state of their own; they only pass user actions upward.
 */
package eu.kanade.tachiyomi.ui.setting.share

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun ShareContent(
    state: ShareScreenViewModel.State,
    onActive: (shareCode: String) -> Unit,
    onCopyLocalShareCode: (shareCode: String) -> Unit,
    onClickWatchDetails: () -> Unit,
    onRefreshInvited: () -> Unit,
    onClickIncentive: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SelfShareCode(
            state.totalInvited,
            localShareCode = state.localShareCode,
            onCopyLocalShareCode = onCopyLocalShareCode,
            onClickWatchDetails = onClickWatchDetails,
            onRefreshInvited = onRefreshInvited,
            onClickIncentive = onClickIncentive,
        )
        // The activation card animates out once state.isActivated turns true, and back in if it
        // turns false again.
        AnimatedVisibility(visible = !state.isActivated) {
            ActivationCard(onActive)
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ShareContentPreview() {
}
