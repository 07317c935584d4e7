/*
 * A card with a single-line text field and a button. The text lives in remembered state inside the
 * card, and the button passes it to onActive exactly as typed, blank included.
 */
package eu.kanade.tachiyomi.ui.setting.share

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A field for a friend's share code; the button hands the text to onActive.
 */
@Composable
fun ActivationCard(
    onActive: (shareCode: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps the typed text across recompositions, but it starts over when the card leaves
    // the composition.
    var shareCode by remember { mutableStateOf("") }
    Card(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(6.dp)) {
            OutlinedTextField(
                value = shareCode,
                onValueChange = { shareCode = it },
                label = { Text("好友的分享码") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Aligned to the card's end, which is the right side in a left-to-right layout.
            Button(onClick = { onActive(shareCode) }, modifier = Modifier.align(Alignment.End)) {
                Text("激活")
            }
        }
    }
}
