/*
 * Starts a revenge round from the results state. Each match field comes from the revenge match
 * when one is given, and otherwise from the current match context.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player

internal suspend fun GameCardResults.continueMatch(
    revengeMatch: Match?,
    matchContext: AbstractMatchContext,
    currentState: GameCardState.Results,
    players: List<Player>,
    collectTicket: String,
    oneLastRound: Boolean
) {
    // Without a revenge match, the round is the context's round plus one, so round 3 gives round
    // 4. Rematch settings always come from the current results state.
    playRevengeInResults(
        gameId = revengeMatch?.gameId ?: matchContext.gameId,
        matchId = revengeMatch?.matchId ?: matchContext.matchId,
        round = revengeMatch?.round ?: (matchContext.round + 1),
        groupKey = revengeMatch?.groupKey ?: matchContext.currentMatch.groupKey,
        challengeId = revengeMatch?.challengeId ?: matchContext.challengeId,
        players = players,
        rematchSettings = currentState.result.rematchSettings,
        collectTicket = collectTicket,
        oneLastRound = oneLastRound
    )
}
