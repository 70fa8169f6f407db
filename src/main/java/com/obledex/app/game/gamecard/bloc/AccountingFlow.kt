/*
 * Filters an untyped state flow down to PlayerConnectionsState.Accounting values, collecting the
 * source anew each time this flow is collected.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.game.playerconnection.PlayerConnectionsState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the Accounting states of the source flow.
@Suppress("EXPERIMENTAL_API_USAGE")
internal class AccountingFlow(
    private val source: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect { state ->
            if (state is PlayerConnectionsState.Accounting) {
                // Other state types are dropped, and the emitted value keeps its Any? type.
                collector.emit(state)
            }
        }
    }
}
