/*
 * Filters an upstream flow of player connections, forwarding each value downstream only when its
 * step is above zero.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.game.playerconnection.PlayerConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActivePlayerConnectionFlow(
    private val upstream: Flow<PlayerConnection>
) : Flow<PlayerConnection> {
    override suspend fun collect(collector: FlowCollector<PlayerConnection>) {
        upstream.collect(object : FlowCollector<PlayerConnection> {
            override suspend fun emit(value: PlayerConnection) {
                // A step of zero or any negative step is dropped; the order of the values that
                // pass is kept.
                if (value.step > 0) {
                    collector.emit(value)
                }
            }
        })
    }
}
