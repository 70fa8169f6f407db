/*
 * Runs the callback only on a PreparingResults state; for any other state it returns null without
 * calling the callback.
 */
package com.obledex.app.game.gamecard.bloc

class PrepareResultsPreparingUpdate(private val callback: suspend (GameCardState.PreparingResults) -> GameCardState) : suspend (GameCardState) -> GameCardState? {
    override suspend fun invoke(state: GameCardState): GameCardState? = (state as? GameCardState.PreparingResults)?.run { callback(this) }
}
