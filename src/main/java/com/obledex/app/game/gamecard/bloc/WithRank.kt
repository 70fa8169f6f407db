/*
 * Returns a copy of the player with the given rank in place of the old one.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.Player

private data object WithRank : (Player, Int) -> Player {
    override fun invoke(player: Player, rank: Int): Player = player.copy(rank = rank)
}
