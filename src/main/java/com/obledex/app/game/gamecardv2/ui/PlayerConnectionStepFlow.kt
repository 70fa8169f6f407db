/*
 * Maps an upstream flow of optional player connections to their step numbers, giving one output
 * for each input.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.game.playerconnection.PlayerConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerConnectionStepFlow(
    private val upstream: Flow<PlayerConnection?>
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(object : FlowCollector<PlayerConnection?> {
            override suspend fun emit(value: PlayerConnection?) {
                // A null connection gives a null step instead of being skipped, so downstream sees
                // every emission.
                collector.emit(value?.step)
            }
        })
    }
}
