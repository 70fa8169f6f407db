/*
 * Logs each controller state it receives at debug level through the controller's logger, with
 * ActiveStateLogMessage building the text.
 */
package com.obledex.app.core.components.navigator

import kotlinx.coroutines.flow.FlowCollector

internal class DebugStateCollector(private val controller: DefaultNavigatorController) : FlowCollector<NavigatorControllerState> {
    override suspend fun emit(state: NavigatorControllerState) {
        controller.logger.debug { ActiveStateLogMessage(state)(this) }
    }
}
