/*
 * Picks a navigator state's destination id, the key that NavigatorStateTracker uses to drop
 * repeated states.
 */
package com.obledex.app.core.components.navigator

internal object NavigatorStateIdSelector : (NavigatorState) -> NavigationDestination.Id {
    override fun invoke(state: NavigatorState): NavigationDestination.Id = state.id
}
