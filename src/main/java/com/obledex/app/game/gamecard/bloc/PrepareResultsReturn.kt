/*
 * Replaces any PreparingResults state with the Results state fixed at construction and ignores its
 * input, matching PrepareResultsPreparingUpdate's callback type.
 */
package com.obledex.app.game.gamecard.bloc

internal class PrepareResultsReturn(
    private val results: GameCardState.Results,
) : suspend (GameCardState.PreparingResults) -> GameCardState {
    override suspend fun invoke(preparingResults: GameCardState.PreparingResults): GameCardState = results
}
