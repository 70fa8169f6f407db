/*
 * Loads a match, as an offer by its id or as a regular match by its key, then resets navigation to
 * the root and opens the game in the card stack. A null match or a load failure shows an error
 * dialog instead. If a preferred player is given and its tutorial bit is clear, the tutorial
 * screen is shown first and the call suspends until that screen returns.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.opengames.model.OpenGameItem
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun showMatch(
    preferredPlayer: OpenGameItem.PlayerData?,
    bloc: OpenGamesBloc,
    isMatchOffer: Boolean,
    key: MatchKey
) {
    // Only the load is guarded; exceptions thrown while navigating inside onSuccess are not caught
    // here.
    runCatching<MatchContext?> {
        if (isMatchOffer) {
            bloc.application.matchOfferManager.loadMatch(key.matchId)
        } else {
            bloc.application.matchManager.loadMatch(key)
        }
    }.onSuccess { match ->
        if (match == null) {
            bloc.application.dialogManager.showError(Throwable())
            return
        }
        // Bit 1 marks the tutorial as shown for users, bit 2 for random players
        val showTutorial = when (preferredPlayer?.player?.type) {
            // With the flag at 1, a random player still sees the tutorial but a user does not.
            PlayerType.Random -> (bloc.actorInactiveDialogDisplayed and 2) == 0
            PlayerType.User -> (bloc.actorInactiveDialogDisplayed and 1) == 0
            else -> false
        }
        if (preferredPlayer != null && showTutorial) {
            val result = navigationResult()
            bloc.application.navigator.navigate(ScreenName.ActorInactiveTutorial, preferredPlayer, result)
            result.firstOrNull { it !is NavigationResult.Initial }
        }
        bloc.application.navigator.goBackToRoot()
        bloc.application.gameCardManager.showGame(match, true)
        bloc.application.navigator.navigate(ScreenName.CardStack)
    }.onFailure {
        bloc.application.dialogManager.showError(it)
    }
}
