/*
 * A spinner in a dialog; the empty onDismissRequest means back presses and outside taps do not
 * close it.
 */
package eu.kanade.tachiyomi.ui.component.alertdialog

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog

@Composable
fun LoadingDialog() {
    Dialog(onDismissRequest = {}) {
        CircularProgressIndicator()
    }
}
