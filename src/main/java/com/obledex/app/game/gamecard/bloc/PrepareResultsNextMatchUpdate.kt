/*
 * Stores the given next match as revengeMatch in a copy of a Results state and leaves the other
 * fields unchanged.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.Match

internal class PrepareResultsNextMatchUpdate(private val nextMatch: Match) : suspend (GameCardState.Results) -> GameCardState {
    override suspend fun invoke(results: GameCardState.Results): GameCardState =
        results.copy(revengeMatch = nextMatch)
}
