/*
 * Wraps each navigator state it receives, together with that navigator's host, in a StateChanged
 * event and passes it to the controller's add.
 */
package com.obledex.app.core.components.navigator

import kotlinx.coroutines.flow.FlowCollector

internal class NavigatorStateCollector(
    private val controller: DefaultNavigatorController,
    private val navigator: Navigator
) : FlowCollector<NavigatorState> {
    override suspend fun emit(state: NavigatorState) {
        controller.add(NavigatorControllerEvent.StateChanged(navigator.host, state))
    }
}
