package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.playerconnection.PlayerConnection
import com.obledex.app.game.playerconnection.getPlayerId

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each connection to whether it is active in the current match and the index of
 * its player in [players] (-1 when not found).
 */
class PlayerConnectionMapCollector(
    private val matchContext: AbstractMatchContext,
    private val players: List<GameCardPlayer>,
    private val downstream: FlowCollector<Pair<Boolean, Int>>,
) : FlowCollector<PlayerConnection> {
    /**
     * The lookup runs again for every emitted connection, so later changes to [players] are picked
     * up.
     */
    override suspend fun emit(value: PlayerConnection) {
        // A missing key yields null, so a match absent from the map counts as inactive.
        val isActive = value.active[matchContext.key] == true
        // Gives -1 when no player matches; with duplicate ids the first one wins.
        val idx = players.indexOfFirst { it.player.getPlayerId() == value.playerId }
        downstream.emit(isActive to idx)
    }
}
