/*
 * Builds a stateless Compose block that shows the user's share code, how many people they have
 * invited, and buttons for the related actions. Nothing is stored here: the count and code come in
 * as parameters, and every tap is handed to a caller-supplied callback.
 */
package eu.kanade.tachiyomi.ui.setting.share

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SelfShareCode(
    totalInvited: Int,
    localShareCode: String,
    onCopyLocalShareCode: (String) -> Unit,
    onClickWatchDetails: () -> Unit,
    onRefreshInvited: () -> Unit,
    onClickIncentive: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text("你的分享码", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The whole description text is the tap target for onClickWatchDetails, not just its
        // trailing hint.
        Text(
            text = "你可以将软件推荐给你的朋友，即可获得免广告和解锁源的权限！(详细请点击查看)",
            modifier = Modifier.clickable {
                onClickWatchDetails()
            },
            color = Color.Gray,
        )
        // The zero padding adds nothing, so the row ends up with 6dp padding on every side.
        Row(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 0.dp)
                .padding(6.dp)
            ,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("你已经邀请了" + totalInvited + "人", fontSize = 14.sp)
            // The weighted spacer takes the leftover width, which pushes the buttons to the right
            // edge of the row.
            Spacer(Modifier.weight(1f))
            // The progress button appears only when the count is positive. With zero or a negative
            // count, the row shows just the refresh button.
            if (totalInvited>0) TextButton(onClick = onClickIncentive) { Text("查看进度") }
            // Zero content padding makes the refresh button sit tighter than the progress button
            // beside it.
            TextButton(onClick = onRefreshInvited, contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)) { Text("更新数量") }
        }
        Card(modifier = Modifier.fillMaxWidth().align(Alignment.CenterHorizontally)) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 0.dp, vertical = 0.dp)
                    .padding(6.dp)
                ,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(localShareCode, fontSize = 16.sp)
                Spacer(Modifier.weight(1f))
                // The callback receives the same string that is displayed. Copying it is left to
                // the caller.
                TextButton(onClick = {
                    onCopyLocalShareCode(localShareCode)
                }) {
                    Text("复制")
                }
            }
        }
    }
}
