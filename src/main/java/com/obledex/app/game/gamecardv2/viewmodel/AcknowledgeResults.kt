/*
 * Finishes a match on the game card. It acknowledges the triggering event in the background, waits
 * for the match result and rewards the actor. It then stops if an automatic rematch is taken, or
 * else builds the result screen state from the mapped players.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.user.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun GameCardViewModel.acknowledgeResults(
    scope: CoroutineScope,
    matchContext: AbstractMatchContext,
    actor: User,
    event: GameCardEvent
) {
    // Launched in the given scope rather than called directly, so waiting for the result below
    // does not depend on the acknowledgement finishing first.
    scope.launch { acknowledgeEvent(event, matchContext) }
    val result = matchContext.result.await()
    logger.debug(marker = marker) { "acknowledgeResults: $result" }
    rewardMatch(actor = actor, matchContext = matchContext)
    if (checkAutoRevenge(actor, gameContext, matchContext, result)) {
        return
    }
    val gamePlayers = mapGameCardPlayers(input = result, gamePackage = matchContext.gamePackage)
    val (newbieQuittedPlayer: UserPlayer?, newbieQuitted: Boolean) = newbieQuit(
        matchId = matchContext.key,
        gamePlayers = gamePlayers
    )
    logger.debug(marker = marker) { "AcknowledgeResults: result=$result ->\n${gamePlayers.joinToString()}" }
    if (newbieQuittedPlayer != null) {
        updateState(playerResultState(actor, matchContext, gamePlayers, newbieQuittedPlayer, newbieQuitted))
    } else {
        updateState(noPlayerResultState(actor, matchContext, gamePlayers, result))
    }
}
