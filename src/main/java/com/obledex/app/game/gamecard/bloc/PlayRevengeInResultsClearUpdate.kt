/*
 * Turns isCreatingMatch off in a copy of a Results or Introduction state; any other state yields
 * null instead of a copy.
 */
package com.obledex.app.game.gamecard.bloc

internal class PlayRevengeInResultsClearUpdate : suspend (GameCardState) -> GameCardState? {
    override suspend fun invoke(state: GameCardState): GameCardState? = when (state) {
        is GameCardState.Results -> state.copy(isCreatingMatch = false)
        is GameCardState.Introduction -> state.copy(isCreatingMatch = false)
        else -> null
    }
}
