/*
 * An app-wide abstract base for Voyager screens that adds nothing of its own.
 */
package eu.kanade.presentation.util

import cafe.adriel.voyager.core.screen.Screen

abstract class Screen : Screen
