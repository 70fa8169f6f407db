/*
 * A snapshot of a game's players, settings, moves from the backend, finished flag and expected
 * move count. waitingForBackendMove defaults to false when it is omitted. toString gives a
 * GameInfo{...} summary with its own choice and order of fields.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameInfoData(
    val players: List<OutgoingPlayer>,
    val settings: Map<String, Any?>,
    val backendMoves: List<Move>,
    val finished: Boolean,
    val expectedMoveCount: Int,
    val waitingForBackendMove: Boolean = false
) {
    override fun toString(): String {
        return "GameInfo{" +
                "players=" + players +
                ", settings=" + settings +
                ", finished=" + finished +
                ", waitingForBackendMove=" + waitingForBackendMove +
                ", expectedMoveCount=" + expectedMoveCount +
                '}';
    }
}
