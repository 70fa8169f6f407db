/*
 * Ranks players for avatar layout: active ones get 5000 plus index, others 1000 plus index, and
 * some quitters go below zero.
 */
package com.obledex.app.game.gamecard.model

import com.obledex.app.game.gamecard.bloc.GameCardState

data class AvatarPriority(
    val player: GameCardPlayer,
    val priority: Int
) {
    val index: Int get() = player.index

    companion object {
        fun priorities(state: GameCardState) = state.players.map { player ->
            val disconnectedMultiplier = if (state.players.size > 2
                && player.quit && (state is GameCardState.Playing || state is GameCardState.AcknowledgeResult)) {
                -player.index
            } else {
                if (player.active) 5 else 1
            }

            AvatarPriority(player, disconnectedMultiplier * 1000 + player.index)
        }
    }
}
