/*
 * Pairs a back stack entry with the slide direction for its transition, right-to-left by default.
 */
package com.obledex.app.ui.main

import com.obledex.app.compose.ui.animation.SlideDirection
import com.obledex.app.core.components.navigator.NavigationBackStackEntry

internal data class CurrentScreen(
    val backStackEntry: NavigationBackStackEntry,
    val direction: SlideDirection = SlideDirection.RightToLeft,
)
