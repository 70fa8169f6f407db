/*
 * Runs the callback only on a Results state and returns null otherwise; the callback may also
 * return null.
 */
package com.obledex.app.game.gamecard.bloc

class PrepareResultsResultsUpdate(private val callback: suspend (GameCardState.Results) -> GameCardState?) : suspend (GameCardState) -> GameCardState? {
    override suspend fun invoke(state: GameCardState): GameCardState? = (state as? GameCardState.Results)?.run { callback(this) }
}
