/*
 * Builds a Results state from the given actor, context, players and finished match, and the
 * receiver state contributes nothing.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.user.User

internal suspend fun GameCardState.resultsState(
    actor: User,
    matchContext: AbstractMatchContext,
    players: List<GameCardPlayer>,
    result: Match
) = GameCardState.Results(actor, matchContext, players, result)
