/*
 * Lists the inputs to DefaultNavigator's reducer, one per navigator call or attach/detach notice.
 * Because they are data classes, events with equal fields compare equal.
 */
package com.obledex.app.navigation

import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationBackStackEntry
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost

sealed class NavigatorEvent {

    data class GotoDestination(
        val destination: NavigationDestination,
        val action: NavigationAction,
    ) : NavigatorEvent()

    data object HandleBack : NavigatorEvent()

    data class Pop(
        val destination: NavigationDestination,
    ) : NavigatorEvent()

    /**
     * Defaults to inclusive, so the destination itself is removed unless the caller passes false.
     */
    data class GoBack(
        val destination: NavigationDestination,
        val inclusive: Boolean = true,
    ) : NavigatorEvent()

    /**
     * Inclusive removes the host's newest run of entries; otherwise the stack only rewinds to the
     * host's newest entry.
     */
    data class GoBackHost(
        val host: NavigationHost,
        val inclusive: Boolean = true,
    ) : NavigatorEvent()

    data class ScreenAttached(
        val screen: NavigationBackStackEntry
    ) : NavigatorEvent()

    data class ScreenDetached(
        val screen: NavigationBackStackEntry
    ) : NavigatorEvent()
}
