/*
 * Wraps the Material 3 scaffold so that the top bar and the scrolling content share one pinned
 * scroll behavior.
 */
package tachiyomi.presentation.core.components.material

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll

/**
 * A Material 3 scaffold whose top bar gets the scroll behavior that the content drives.
 */
@Composable
fun Scaffold(
    topBar: @Composable (TopAppBarScrollBehavior) -> Unit,
    content: @Composable (PaddingValues) -> Unit,
) {
    // With the pinned behavior the bar never scrolls away, and the content's scrolling only
    // changes how the bar looks.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    // The fully qualified name calls the library scaffold, because the bare name would call this
    // function again.
    androidx.compose.material3.Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = { topBar(scrollBehavior) },
        content = content,
    )
}
