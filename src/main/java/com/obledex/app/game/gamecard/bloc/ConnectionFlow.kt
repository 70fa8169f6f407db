/*
 * Turns each state from the source into the PlayerConnection found under userId, emitting null
 * when that user has no entry.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.game.playerconnection.PlayerConnection
import com.obledex.app.game.playerconnection.PlayerConnectionsState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each Accounting state to the connection of the given user.
@Suppress("EXPERIMENTAL_API_USAGE")
internal class ConnectionFlow(
    private val source: Flow<Any?>,
    private val userId: String
) : Flow<PlayerConnection?> {

    override suspend fun collect(collector: FlowCollector<PlayerConnection?>) {
        // The cast requires a source that yields only Accounting states, such as AccountingFlow;
        // any other state throws ClassCastException.
        source.collect { state ->
            (state as PlayerConnectionsState.Accounting).connections[userId].let { collector.emit(it) }
        }
    }
}
