/*
 * Keeps an overlay bottom sheet in step with the navigator's back stack for one host. Each state
 * is reduced to that host's top entry, and only a new entry instance passes through. Because
 * collectLatest is used, a newer entry cancels any expand or collapse still running. A present
 * entry sets currentScreen and expands the sheet. An absent entry collapses the sheet, then clears
 * currentScreen.
 */
package com.obledex.app.ui.main

import androidx.compose.runtime.MutableState
import com.obledex.app.compose.ui.animation.SlideDirection
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.logging.Logger
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal suspend fun observeOverlayScreens(
    navigator: EloNavigation,
    host: NavigationHost,
    logger: Logger,
    currentScreen: MutableState<CurrentScreen?>,
    bottomSheetState: BottomSheetState
) {
    // Holds the host's entry count from the previous emission and is only used to choose the slide
    // direction.
    var prevNumberOfHostScreens = 0
    navigator.navigatorController.state
        .map { state ->
            val backStackEntry = state.backstack.lastOrNull { it.host == host }
            backStackEntry?.let { back -> back to state.backstack }
        }
        // Only react when the top entry of this host is a different instance
        .distinctUntilChanged { old, new -> old?.first === new?.first }
        .collectLatest { pair ->
            val topBackStackEntry = pair?.first
            val topBackStackEntries = pair?.second?.filter { it.host == host } ?: emptyList()

            logger.debug { "onScreen: ${topBackStackEntry?.name}" }
            if (topBackStackEntry != null) {
                val new = topBackStackEntries.size
                // Example: going from 2 to 3 entries slides right-to-left and going from 3 to 2
                // slides left-to-right. Equal counts, such as replacing the top entry, also slide
                // right-to-left.
                val slideDirection = if (new >= prevNumberOfHostScreens) {
                    SlideDirection.RightToLeft
                } else {
                    SlideDirection.LeftToRight
                }
                prevNumberOfHostScreens = new
                currentScreen.value = CurrentScreen(topBackStackEntry, slideDirection)
                logger.debug { "expanding (${bottomSheetState.currentValue})" }
                bottomSheetState.expand()
                logger.debug { "expanded" }
            } else {
                // Because of this reset, the first entry after the host empties always slides
                // right-to-left.
                prevNumberOfHostScreens = 0
                if (currentScreen.value != null) {
                    if (bottomSheetState.isExpanded) {
                        logger.debug { "collapsing" }
                        // Tries up to five times and stops once the sheet is no longer expanded.
                        // Each failure is logged and followed by a 100 ms pause, and currentScreen
                        // is cleared even if every attempt failed.
                        for (i in 0..4) {
                            try {
                                if (!bottomSheetState.isExpanded) break
                                bottomSheetState.collapse()
                            } catch (e: Throwable) {
                                logger.warn { "unable to collapse: ${e.message}" }
                                delay(100.milliseconds)
                            }
                        }
                        logger.debug { "collapsed" }
                        currentScreen.value = null
                    } else {
                        currentScreen.value = null
                    }
                }
            }
        }
}
