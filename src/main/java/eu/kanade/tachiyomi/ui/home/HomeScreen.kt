/*
 * Shows one banner ad view across the full width of the home screen.
 */
package eu.kanade.tachiyomi.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import eu.kanade.tachiyomi.ui.component.BannerView
import kotlin.time.Duration.Companion.seconds

@Composable
fun HomeScreen() {
    val context = LocalContext.current
    // remember keeps one banner across recompositions, so the effect keyed on it starts it only
    // once.
    val banner = remember { BannerView(context, BannerView.ShowPolicy.AutoRefresh(30.seconds)) }
    // The banner reloads for as long as the screen is shown.
    LaunchedEffect(banner) { banner.start() }
    // The factory hands over the remembered banner instead of making a new view.
    AndroidView(factory = { banner }, modifier = Modifier.fillMaxWidth())
}
