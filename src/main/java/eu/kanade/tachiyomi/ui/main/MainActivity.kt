/*
 * Sets a Compose tree with one navigator whose root screen holds the bottom tabs. It also runs the
 * reward ad ticker for the activity's life: the ticker starts in onCreate and stops in onDestroy.
 * The check of the last reward watch runs on the lifecycle scope, so it is cancelled when the
 * activity is destroyed.
 */
package eu.kanade.tachiyomi.ui.main

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.tab.CurrentTab
import cafe.adriel.voyager.navigator.tab.TabNavigator
import eu.kanade.presentation.theme.TachiyomiTheme
import eu.kanade.presentation.util.Screen
import eu.kanade.tachiyomi.RewardAdTicker
import eu.kanade.tachiyomi.ui.home.HomeTab
import eu.kanade.tachiyomi.ui.more.MoreTab
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    /**
     * Each activity instance has its own ticker, so a recreated activity makes a new one.
     */
    private val rewardAdTicker = RewardAdTicker()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TachiyomiTheme {
                Navigator(TabsScreen)
            }
        }
        rewardAdTicker.start()
        lifecycleScope.launch { rewardAdTicker.checkLastRewardStatus(this@MainActivity) }
    }

    override fun onDestroy() {
        rewardAdTicker.stop()
        super.onDestroy()
    }
}

/**
 * The tabs in a bottom bar; screens opened from a tab go on the outer navigator.
 */
private object TabsScreen : Screen() {
    /**
     * Returns the single instance on deserialization, so a restored navigator still holds
     * TabsScreen itself.
     */
    private fun readResolve(): Any = TabsScreen

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // TabNavigator installs itself as LocalNavigator. The outer navigator is provided back
        // inside it, so a push from a tab covers both the tabs and the bar.
        TabNavigator(HomeTab) { tabNavigator ->
            CompositionLocalProvider(LocalNavigator provides navigator) {
                Scaffold(
                    bottomBar = {
                        NavigationBar {
                            // HomeTab and MoreTab in bar order. Each tab must supply an icon,
                            // because the !! below throws on null.
                            listOf(HomeTab, MoreTab).forEach { tab ->
                                NavigationBarItem(
                                    selected = tabNavigator.current == tab,
                                    onClick = { tabNavigator.current = tab },
                                    icon = { Icon(tab.options.icon!!, contentDescription = null) },
                                    label = { Text(tab.options.title) },
                                )
                            }
                        }
                    },
                ) { paddingValues ->
                    Box(Modifier.padding(paddingValues)) { CurrentTab() }
                }
            }
        }
    }
}
