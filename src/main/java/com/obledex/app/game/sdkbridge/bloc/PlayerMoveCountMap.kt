package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move

/**
 * Slot 0 holds moves without a player, so player indexes -1 through 14 fit.
 */
private const val MAP_SIZE = 16

/** Counts moves per player index; moves without a player index are stored at slot 0 */
internal class PlayerMoveCountMap {
    private val values = IntArray(MAP_SIZE)

    constructor()

    constructor(match: Match) {
        match.moves?.forEach { values[(it.playerIndex ?: -1) + 1]++ }
    }

    /** Init from [moves] */
    fun init(moves: List<Move>) {
        for (index in 0 until MAP_SIZE) {
            values[index] = 0
        }
        moves.forEach { values[(it.playerIndex ?: -1) + 1]++ }
    }

    fun set(playerIndex: Int, value: Int) {
        // Player index 2 uses slot 3; index -1 addresses the no-player slot.
        values[playerIndex + 1] = value
    }

    fun get(playerIndex: Int): Int {
        return values[playerIndex + 1]
    }
}
