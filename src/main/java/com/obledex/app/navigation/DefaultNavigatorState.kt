/*
 * Holds the reducer's immutable state: the backstack, the entries currently attached, and the
 * entries waiting for disposal once they are neither stacked nor attached.
 */
package com.obledex.app.navigation

import com.obledex.app.core.components.navigator.NavigationBackStackEntry
import com.obledex.app.core.components.navigator.NavigatorState

internal data class DefaultNavigatorState(
    override val backstack: List<NavigationBackStackEntry> = emptyList(),
    val attachedScreens: List<NavigationBackStackEntry> = emptyList(),
    val disposableScreens: List<NavigationBackStackEntry> = emptyList(),
) : NavigatorState {
    override val activeScreen: NavigationBackStackEntry?
        get() = super.activeScreen

    override val currentScreen: NavigationBackStackEntry?
        get() = super.currentScreen
}
