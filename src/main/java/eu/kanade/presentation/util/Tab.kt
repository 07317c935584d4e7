/*
 * An app-wide interface over Voyager's Tab that adds no members.
 */
package eu.kanade.presentation.util

import cafe.adriel.voyager.navigator.tab.Tab

interface Tab : Tab
