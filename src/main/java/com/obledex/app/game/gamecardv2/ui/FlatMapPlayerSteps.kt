/*
 * Turns a player id into a stream of that player's connection data: the manager's connection
 * states are wrapped in AccountingFilterFlow, then ConnectionMapFlow selects by the id, and the
 * result is re-emitted to the collector.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.game.playerconnection.PlayerConnectionsManager
import com.obledex.app.game.playerconnection.PlayerConnectionsState
import com.obledex.app.game.playerconnection.PlayerId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun flatMapPlayerSteps(
    collector: FlowCollector<Any?>,
    value: Any?,
    manager: PlayerConnectionsManager
) {
    // The value must be a PlayerId; anything else makes this cast throw.
    val id = value as PlayerId
    // The manager itself is the flow of connection states.
    @Suppress("UNCHECKED_CAST")
    val stateFlow = manager as Flow<PlayerConnectionsState>
    val filteredFlow = AccountingFilterFlow(stateFlow)
    val selectedFlow = ConnectionMapFlow(filteredFlow, id)
    // emitAll suspends until the selected flow completes.
    collector.emitAll(selectedFlow)
}
