/*
 * Requests a two-player match for a game package and, once it exists, puts its card at the front
 * before switching screens, so the card stack opens with the new match on top.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName

/**
 * Starts a match between the actor and one AI opponent, shows its game card and opens the
 * card stack.
 */
internal suspend fun createTournamentMatch(
    gamePackage: GamePackage,
    actorUserId: String,
    matchManager: MatchManager,
    gameCardManager: GameCardManager,
    navigator: EloNavigation
) {
    val matchRequest = CreateMatchRequest(
        gameId = gamePackage.id,
        players = listOf(
            RemoteMatchApi.CreateMatchPlayer.user(actorUserId),
            RemoteMatchApi.CreateMatchPlayer.ai(1)
        ),
    )
    // Any exception from creating, showing or navigating is caught and its result discarded, so a
    // failure leaves the current screen as it was.
    runCatching {
        // A null match leaves the whole function through this return, skipping the card and the
        // navigation.
        var matchContext = matchManager.createMatch(matchRequest) ?: return
        gameCardManager.showGame(matchContext as MatchContext, showAtFront = true)

        navigator.navigate(ScreenName.CardStack)
    }
}
