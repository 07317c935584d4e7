/*
 * Shows a message in an alert dialog with one confirm button. The button, a tap outside and the
 * back press all call onDismissRequest, so the caller closes the dialog by clearing its own state.
 */
package eu.kanade.presentation.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import eu.kanade.tachiyomi.R

@Composable
fun SingleTextDialog(
    message: String,
    onDismissRequest: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onDismissRequest) { Text(stringResource(R.string.label_confirm)) }
        },
        text = { Text(message) },
    )
}
