/*
 * Turns each Accounting state into the connection stored for one player, and emits null when that
 * player has no entry in the map.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.game.playerconnection.PlayerConnection
import com.obledex.app.game.playerconnection.PlayerConnectionsState
import com.obledex.app.game.playerconnection.PlayerId

import kotlinx.coroutines.flow.FlowCollector

/** Looks up the connection of [playerId] in each accounting state. */
class ConnectionMapCollector(
    private val playerId: PlayerId,
    private val downstream: FlowCollector<PlayerConnection?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // This cast is unchecked, so upstream must emit only Accounting states; any other value
        // throws ClassCastException.
        val accounting = value as PlayerConnectionsState.Accounting
        downstream.emit(accounting.connections[playerId])
    }
}
