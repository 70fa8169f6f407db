/*
 * Sealed set of navigation events: requests to reach a destination, screen attach, detach, show
 * and dismiss changes, and up or back requests.
 */
package com.obledex.app.core.components.navigator

sealed class NavigatorEvent {
    data class GotoDestination(val destination: NavigationDestination, val action: NavigationAction) : NavigatorEvent()

    data class ScreenAttached(val screen: Screen) : NavigatorEvent()
    data class ScreenDetached(val screen: Screen) : NavigatorEvent()
    data class ScreenShown(val screen: Screen) : NavigatorEvent()
    data class ScreenDismissed(val screen: Screen) : NavigatorEvent()

    data class NavigateUp(val screen: Screen) : NavigatorEvent()
    /**
     * Both fields default to null, so GoBack() carries neither a target id nor an inclusive flag.
     */
    data class GoBack(val id: NavigationDestination.Id? = null, val inclusive: Boolean? = null) : NavigatorEvent()

    object HandleBack : NavigatorEvent()
}
