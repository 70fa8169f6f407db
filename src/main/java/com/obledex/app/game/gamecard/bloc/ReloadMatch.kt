/*
 * Stores the match key in the reloaded holder, then reloads the game context with that match.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.MatchContext

internal suspend fun reloadMatch(
    bloc: GameCardBloc,
    matchContext: MatchContext
) {
    bloc.gameContext.reloaded.set(matchContext.key)
    bloc.gameContext.reload(matchContext)
}
