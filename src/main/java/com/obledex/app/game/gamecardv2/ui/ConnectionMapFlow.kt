/*
 * Adapts an untyped flow into one player's connection per emission by wrapping each collector in a
 * new ConnectionMapCollector, so any non-Accounting upstream value makes collection throw.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.game.playerconnection.PlayerConnection
import com.obledex.app.game.playerconnection.PlayerId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectionMapFlow(
    private val upstream: Flow<Any?>,
    private val playerId: PlayerId,
) : Flow<PlayerConnection?> {
    override suspend fun collect(collector: FlowCollector<PlayerConnection?>) {
        upstream.collect(ConnectionMapCollector(playerId, collector))
    }
}
