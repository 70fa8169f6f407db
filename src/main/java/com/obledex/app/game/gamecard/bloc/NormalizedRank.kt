/*
 * Gives a player's rank and counts an unranked player as last, so with four players a null rank
 * gives four.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player

private class NormalizedRank(
    private val result: Match
) : (Player) -> Int {
    override fun invoke(player: Player): Int = player.rank ?: result.players.size
}
