/*
 * Turns a connection flow into pairs of an active flag and a player index, and each collection
 * subscribes upstream through a new PlayerConnectionMapCollector.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.playerconnection.PlayerConnection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerConnectionMapFlow(
    private val upstream: Flow<PlayerConnection>,
    private val matchContext: AbstractMatchContext,
    private val players: List<GameCardPlayer>,
) : Flow<Pair<Boolean, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Int>>) {
        // A missing match key gives false for the flag, and a player absent from players gives
        // index -1.
        upstream.collect(PlayerConnectionMapCollector(matchContext, players, collector))
    }
}
