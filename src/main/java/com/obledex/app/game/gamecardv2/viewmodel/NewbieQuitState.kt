/*
 * Builds a NewbieQuit state entirely from explicit arguments and ignores the receiver, so the
 * caller supplies the actor, context, players, the quitting player and the refund flag.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.user.User

internal suspend fun GameCardState.newbieQuitState(
    actor: User,
    matchContext: AbstractMatchContext,
    players: List<GameCardPlayer>,
    newbieQuit: UserPlayer,
    withRefund: Boolean
): GameCardState = GameCardState.NewbieQuit(
    actor = actor,
    matchContext = matchContext,
    players = players,
    newbie = newbieQuit,
    withRefund = withRefund
)
