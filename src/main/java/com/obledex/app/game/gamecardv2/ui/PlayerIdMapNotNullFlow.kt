/*
 * Exposes the first-opponent player id of each upstream match as a cold flow, wrapping every
 * collector in a new PlayerIdMapNotNullCollector bound to actorUserId.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.game.playerconnection.PlayerId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerIdMapNotNullFlow<M : Match>(
    private val upstream: Flow<M>,
    private val actorUserId: String,
) : Flow<PlayerId> {
    override suspend fun collect(collector: FlowCollector<PlayerId>) {
        upstream.collect(PlayerIdMapNotNullCollector(actorUserId, collector))
    }
}
