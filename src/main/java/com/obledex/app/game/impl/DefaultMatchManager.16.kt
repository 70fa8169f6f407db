package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.isNewerThan
import com.obledex.app.core.business.game.model.merge
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger

private val theLogger: Logger = EloLogger("DefaultMatchManager")

/**
 * Returns the first move whose index is not one more than the previous move by the same player, or
 * null when every move is in sequence.
 */
fun List<Move>.checkIntegrity(players: List<Player>, incomingMove: Move? = null): Move? {

    val idealEndState = players.associateBy(Player::index)
        .mapValues { -1 }
        .plus(-1 to -1)
        .toMutableMap()

    // An incoming move is checked only against the last stored move of its player, so the first
    // move of a player must have index 0.
    if (incomingMove != null) {
        val currentPlayerMoveCount =
            lastOrNull() { it.playerIndex == incomingMove.playerIndex }?.index ?: -1
        if (currentPlayerMoveCount != incomingMove.index - 1) {
            return incomingMove
        }
    } else {
        forEach { move ->
            val playerIndex = move.playerIndex ?: -1
            // Every player and the -1 key for moves without a player start at -1. A null from put
            // means the move's player is not in the match, which also fails. Example: indices 0,
            // 1, 3 for one player fail at 3.
            val updateExpected = idealEndState.put(playerIndex, move.index)
            if (updateExpected == null || updateExpected != move.index - 1) {
                return move
            }
        }
    }

    return null
}

fun Match?.update(match: Match): Match? {

    // An older or equally new match yields null, so the caller keeps what it has.
    if (this != null && !(match isNewerThan this)) {
        return null
    }

    return match.copy(acknowledgement = merge(this?.acknowledgement, match.acknowledgement))
}
