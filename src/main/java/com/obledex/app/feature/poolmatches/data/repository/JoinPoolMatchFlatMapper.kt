/*
 * Handles a command: logs it, then forwards to the collector whatever CommandEventFilter yields
 * from the session manager's events for that command.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.session.api.Command
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class JoinPoolMatchFlatMapper(private val manager: DefaultPoolMatchManager) {

    suspend operator fun invoke(collector: FlowCollector<Any>, command: Command) {
        manager.logger.debug("received join pool match command $command")
        // Suspends until that filtered flow completes.
        collector.emitAll(
            CommandEventFilter(
                manager.sessionManager.events,
                command
            )
        )
    }
}
