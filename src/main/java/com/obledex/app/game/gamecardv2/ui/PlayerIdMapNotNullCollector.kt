/*
 * Reduces each match to the player id of the actor's first opponent, and emits nothing when that
 * lookup yields null.
 */
package com.obledex.app.game.gamecardv2.ui

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.game.playerconnection.PlayerId
import com.obledex.app.game.playerconnection.getPlayerId

import kotlinx.coroutines.flow.FlowCollector

/** Emits the player id of the actor's first opponent, skipping matches without one. */
class PlayerIdMapNotNullCollector<M : Match>(
    private val actorUserId: String,
    private val downstream: FlowCollector<PlayerId>,
) : FlowCollector<M> {
    override suspend fun emit(value: M) {
        val pid = value.firstOpponent(actorUserId)?.getPlayerId()
        // Null ids are skipped, so downstream may receive fewer values than there are upstream
        // matches.
        if (pid != null) downstream.emit(pid)
    }
}
