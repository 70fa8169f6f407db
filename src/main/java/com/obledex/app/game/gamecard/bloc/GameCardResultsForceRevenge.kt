/*
 * Forces a revenge. It surrenders the current match, acknowledges and awaits its result, starts
 * the next round with that result's players and settings, then sends a bloc event that clears the
 * revenge flag on an error state.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi

/**
 * The context must be a MatchContext, or the cast throws ClassCastException.
 */
internal suspend fun GameCardResults.forceRevenge(
    matchContext: AbstractMatchContext,
    collectTicket: String
) {
    (matchContext as MatchContext).quitMatch(RemoteMatchApi.QuitReason.Surrender)
    matchContext.acknowledgeResult(true)
    // Suspends until the match result is available, so the revenge round starts only after the
    // surrender has resolved.
    val result = matchContext.result.await()

    playRevenge(
        gameId = matchContext.gameId,
        matchId = matchContext.matchId,
        round = matchContext.round + 1,
        groupKey = matchContext.currentMatch.groupKey,
        players = result.players,
        rematchSettings = result.rematchSettings,
        collectTicket = collectTicket
    )
    // Only an error state is updated; any other state yields no change
    val event = requireNotNull(
        bloc.mapUpdateStateEvent { state ->
            (state as? GameCardState.Error)?.copy(revengeAvailable = false)
        }
    ) { "no update state event defined" }
    bloc.add(event)
}
