/*
 * Keeps a screen backstack in step with per-host Navigator instances looked up by host.
 * navigateInternal pops back to a destination already on the stack, opens a parent ScreenContainer
 * before its child, then asks the host's navigator to show the destination. goBackInternal pops
 * from the top through each screen's own host navigator until the target is reached or a navigator
 * refuses. Both mutate and return the list passed in.
 */
package com.obledex.app.core.components.navigation

import com.obledex.app.core.components.navigator.AbstractScreen
import com.obledex.app.core.components.navigator.NavigationAction
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.indexOfFirstOrNull
import java.util.concurrent.ConcurrentHashMap

class NavigatorController {
    private val logger = EloLogger()
    /**
     * navigateInternal requires an entry for every destination host, while goBackInternal returns
     * quietly when one is absent.
     */
    val navigators: MutableMap<NavigationHost, Navigator> = ConcurrentHashMap()

    private suspend fun navigateInternal(
        screenBackstack: MutableList<AbstractScreen>,
        destination: NavigationDestination,
        action: NavigationAction = NavigationAction.Goto,
        addToBackstack: Boolean = true,
    ): MutableList<AbstractScreen> {
        val screen = screenBackstack.indexOfFirstOrNull { it.id == destination.id }
        if (screen != null) {
            // Already on top means nothing to do; otherwise pop down to it while keeping it
            // (inclusive = false).
            return if (screen == screenBackstack.size.dec()) {
                screenBackstack
            } else {
                goBackInternal(screenBackstack, destination, false)
            }
        }

        // Open the hosting container first so the destination has somewhere to go
        if (destination.host is NavigationHost.ScreenContainer) {
            val destinationContainer = destination.host as NavigationHost.ScreenContainer
            val containerDestination = NavigationDestination(destinationContainer.host, destinationContainer.name)
            // The container is opened but not pushed, and this recurses if that container is
            // itself nested.
            navigateInternal(screenBackstack, containerDestination, action, false)
        }

        // The caller's action went to the container; the child inside it is always opened with
        // Goto.
        val actionRequested = if (destination.host is NavigationHost.ScreenContainer) NavigationAction.Goto else action

        logger.debug { "navigateInternal: destination=$destination, action=$actionRequested, addToBackstack=$addToBackstack" }
        val navigator = requireNotNull(navigators[destination.host])
        // A null screen leaves the backstack unchanged.
        val newDestination = navigator.navigate(destination, actionRequested) ?: return screenBackstack
        if (addToBackstack) screenBackstack.add(newDestination)
        return screenBackstack
    }

    private suspend fun goBackInternal(
        screenBackstack: MutableList<AbstractScreen>,
        destination: NavigationDestination,
        inclusive: Boolean = true,
    ): MutableList<AbstractScreen> {
        if (screenBackstack.size == 1) {
            logger.debug { "goBackInternal: at root; cannot go back" }
            return screenBackstack
        }
        val index = screenBackstack.indexOfFirstOrNull { it.id == destination.id }
            ?: run {
                logger.error { "goBackInternal: destination not in backstack: $destination" }
                return screenBackstack
            }
        var stopAtIndex = index
        // Non-inclusive keeps the target: with stack [A, B, C] and target B at index 1,
        // stopAtIndex becomes 2, so only C is popped.
        if (!inclusive) stopAtIndex += 1

        logger.debug { "goBackInternal: screen=${destination.screenName}, inclusive=$inclusive" }
        while (screenBackstack.size > stopAtIndex) {
            val screen = screenBackstack.lastOrNull() ?: return screenBackstack
            val navigator = navigators[screen.destination.host] ?: return screenBackstack
            val canPop = navigator.popBackStack()
            // A navigator that cannot pop ends the loop, leaving the rest of the stack in place.
            if (!canPop) {
                break
            }
            screenBackstack.removeLast()
        }
        logger.debug { "goBackInternal: screen=${destination.screenName}, inclusive=$inclusive -> backstack=${screenBackstack.joinToString { it.name.toString() }}" }
        return screenBackstack
    }
}
