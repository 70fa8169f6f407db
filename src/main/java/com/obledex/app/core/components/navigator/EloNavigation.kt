/*
 * Wraps a Navigator so callers can build NavigationDestination values and forward navigate and
 * back calls to it. A screen's host comes from EloScreenHostMapping.hosts, or
 * NavigationHost.Screen when the mapping has no entry. Builders such as userProfile only create
 * destinations; to move there, pass the result to navigate(destination). The await functions
 * suspend on the navigator's state flow until a matching state is emitted.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull

class EloNavigation(val navigatorController: Navigator) {
    /**
     * Only VoiceChatSettings has a default here; other screens get null options unless the caller
     * passes some.
     */
    private val defaultOptions: Map<ScreenName, NavigationOptions> = mapOf(
        ScreenName.VoiceChatSettings to NavigationOptions.ModalOverlay
    )

    private fun host(screenName: ScreenName): NavigationHost = EloScreenHostMapping.hosts[screenName] ?: NavigationHost.Screen

    /**
     * The host is the explicit argument first, then the mapping, then Screen. The options default
     * applies only when the argument is omitted, so passing null explicitly drops
     * VoiceChatSettings' modal overlay.
     */
    fun navigate(
        screenName: ScreenName,
        args: Any? = null,
        result: MutableStateFlow<NavigationResult>? = null,
        host: NavigationHost? = null,
        action: NavigationAction = NavigationAction.Goto,
        options: NavigationOptions? = defaultOptions[screenName],
    ) = navigate(
        destination = NavigationDestination(
            host = host ?: EloScreenHostMapping.hosts[screenName] ?: NavigationHost.Screen,
            screenName = screenName,
            args = args,
            result = result,
            options = options,
        ),
        action = action,
    )

    fun navigate(
        destination: NavigationDestination,
        action: NavigationAction = NavigationAction.Goto
    ) {
        navigatorController.navigate(destination, action)
    }

    /**
     * Unlike navigate(screenName), destinations built here carry no result flow and no options, so
     * a VoiceChatSettings destination built this way is not a modal overlay.
     */
    fun destination(
        screenName: ScreenName,
        args: Any? = null,
    ) = NavigationDestination(
        host = host(screenName),
        screenName = screenName,
        args = args,
    )

    fun userProfile(userId: String, gameId: String? = null) = destination(
        screenName = ScreenName.UserProfile,
        args = UserProfileArgs(userId = userId, gameId = gameId),
    )
    fun userProfileChat(userId: String) = destination(ScreenName.UserProfileChat, args = userId)
    fun groupChat(group: Group) = destination(ScreenName.GroupChat, args = group)
    fun gameProfile(gamePackage: GamePackage) = destination(ScreenName.GameProfile, args = GameProfileArgs(gameId = gamePackage.id))

    fun goBackToRoot() {
        // Goes back to the bottom entry of the backstack; first() throws if the backstack is
        // empty.
        navigatorController.goBack(navigatorController.state.value.backstack.first().destination, false)
    }

    fun goBack() {
        navigatorController.goBack()
    }

    fun goBack(destination: NavigationDestination) {
        navigatorController.goBack(destination)
    }

    fun goBack(host: NavigationHost, inclusive: Boolean = true) {
        navigatorController.goBack(host, inclusive)
    }

    fun handleBack() {
        navigatorController.handleBack()
    }

    // Suspends until the desktop is the active screen (or hosts it), or, if not required to be active, is anywhere in the backstack.
    suspend fun awaitDesktop(asActiveScreen: Boolean = true) {
        if (asActiveScreen) {
            navigatorController.state.firstOrNull { navigatorState ->
                when (navigatorState.currentScreen?.name) {
                    ScreenName.Desktop -> true
                    else -> (navigatorState.currentScreen?.host as? NavigationHost.ScreenContainer)?.name == ScreenName.Desktop
                }
            }
        } else {
            // Matches a Desktop entry at any depth of the backstack, not only the top.
            navigatorController.state.firstOrNull { it.backstack.any { it.name == ScreenName.Desktop } }
        }
    }

    suspend fun awaitScreen(screenName: ScreenName) {
        // Returns on the first state whose current screen has this name; unlike awaitDesktop, it
        // does not look at the screen's container host.
        navigatorController.state.firstOrNull { navigatorState -> navigatorState.currentScreen?.name == screenName }
    }
}
