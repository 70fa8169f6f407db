/*
 * Starts a one-round preset match between the current user and an AI player, then opens it in the
 * card stack. The request is sent first, and the returned match context goes to the game card
 * manager. Navigation to the card stack happens last.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchPlayer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName

private class CreateMatchAndShowGame(
    private val gamePackage: GamePackage,
    private val actor: User,
    private val gameManager: GameManager,
    private val gameCardManager: GameCardManager,
    private val navigator: EloNavigation,
) {

    suspend operator fun invoke() {
        // Any exception from these steps is caught by runCatching and its result is dropped, so a
        // failure ends the call silently with no navigation.
        runCatching {
            val request = CreateMatchRequest(
                gamePackageId = gamePackage.id,
                rounds = 1,
                players = listOf(
                    CreateMatchPlayer.user(actor.userId),
                    CreateMatchPlayer.ai(),
                ),
                preset = true,
            )
            // A null match context returns from invoke itself, skipping both showing the game and
            // navigating.
            val matchContext = gameManager.createMatch(request) ?: return
            gameCardManager.showGame(gameContext = matchContext, enableGoBackTransition = true)
            navigator.navigate(ScreenName.CardStack)
        }
    }
}
