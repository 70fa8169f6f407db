/*
 * Turns isCreatingMatch on in a copy of a Results or Introduction state, mirroring the clear
 * update; any other state yields null.
 */
package com.obledex.app.game.gamecard.bloc

internal class PlayRevengeInResultsUpdate : suspend (GameCardState) -> GameCardState? {
    override suspend fun invoke(state: GameCardState): GameCardState? = when (state) {
        is GameCardState.Results -> state.copy(isCreatingMatch = true)
        is GameCardState.Introduction -> state.copy(isCreatingMatch = true)
        else -> null
    }
}
