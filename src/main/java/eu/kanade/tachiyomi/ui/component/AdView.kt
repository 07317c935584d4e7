/*
 * Embeds a plain FrameLayout through AndroidView. Its factory runs only when the view is first
 * made, so recomposition does not call onCreated again.
 */
package eu.kanade.tachiyomi.ui.component

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * A container for an ad view, handed to onCreated once when it is made.
 */
@Composable
fun AdView(
    modifier: Modifier = Modifier,
    onCreated: (ViewGroup) -> Unit,
) {
    AndroidView(factory = { FrameLayout(it).also(onCreated) }, modifier = modifier)
}
