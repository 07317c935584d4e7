/*
 * Wraps content in MaterialTheme with its default colors, type and shapes.
 */
package eu.kanade.presentation.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun TachiyomiTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
