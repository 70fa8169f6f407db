/*
 * Drives an overlay bottom sheet from the navigator's back stack for one host. Each navigator
 * state is mapped to that host's topmost entry, paired with the full back stack, and a pair passes
 * on only when the entry's screen changes. When an entry is present, it becomes the current screen
 * with a slide direction, and the sheet expands. When no entry is present, the sheet collapses and
 * the current screen is cleared. Because collectLatest is used, a newer entry cancels an expand or
 * collapse that is still running.
 */
package com.obledex.app.screens.main

import androidx.compose.runtime.MutableState
import com.obledex.app.compose.ui.animation.SlideDirection
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlin.time.Duration.Companion.milliseconds

private suspend fun collectOverlayHost(
    navigator: EloNavigation,
    host: NavigationHost,
    logger: Logger,
    currentScreen: MutableState<CurrentScreen?>,
    bottomSheetState: BottomSheetState,
) {
    // Holds the number of host entries when the last entry was shown, and is reset to 0 once the
    // host has no entries.
    var previousBackStackSize = 0
    navigator.navigatorController.state
        .map { navState ->
            val entry = navState.backstack.lastOrNull { it.host == host }
            if (entry != null) entry to navState.backstack else null
        }
        .distinctUntilChanged { old, new -> old?.first?.screen == new?.first?.screen }
        .collectLatest { pair ->
            val last = pair?.first
            val currentSize = pair?.second?.count { it.host == host } ?: 0

            logger.debug { "Current overlay entry: $last" }

            if (last != null) {
                // An equal or larger count, such as 2 then 3 entries, slides right-to-left. A
                // smaller count, such as 3 then 2, slides left-to-right.
                val shouldSlideRight = currentSize >= previousBackStackSize
                previousBackStackSize = currentSize
                currentScreen.value = CurrentScreen(
                    last,
                    if (shouldSlideRight) {
                        SlideDirection.RightToLeft
                    } else {
                        SlideDirection.LeftToRight
                    }
                )
                logger.debug { "Expanding sheet, current value: ${bottomSheetState.currentValue}" }
                bottomSheetState.expand()
                logger.debug { "Sheet expanded" }
            } else {
                previousBackStackSize = 0
                if (currentScreen.value != null) {
                    if (bottomSheetState.isExpanded) {
                        logger.debug { "Collapsing sheet" }
                        var attempts = 0
                        val maxAttempts = 5
                        // Retry collapsing up to maxAttempts times, pausing after each failure.
                        while (bottomSheetState.isExpanded && attempts < maxAttempts) {
                            try {
                                attempts++
                                bottomSheetState.collapse()
                            } catch (e: Throwable) {
                                logger.warn { "Failed to collapse sheet: ${e.message}" }
                                delay(100.milliseconds)
                            }
                        }
                        logger.debug { "Sheet collapsed" }
                        // The current screen is cleared even if five attempts still leave the
                        // sheet expanded.
                        currentScreen.value = null
                    } else {
                        currentScreen.value = null
                    }
                }
            }
        }
}
