package com.obledex.app.chat.domain.usecases

import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName

/**
 * Opens the game card of a match offer posted in a chat. An offer that has started is loaded as
 * the active match with the same id.
 */
class ShowChatMatchOfferUseCase(
    private val matchManager: MatchManager,
    private val matchOfferManager: MatchOfferManager,
    private val gameCardManager: GameCardManager,
    private val navigator: EloNavigation,
    private val dialogManager: DialogManager,
) {
    suspend operator fun invoke(matchOfferId: String) {
        runCatching {
            val activeMatch = matchManager.activeMatches.value.firstOrNull { it.matchId == matchOfferId }
            if (activeMatch != null) {
                matchManager.loadMatch(activeMatch.key)
            } else {
                matchOfferManager.loadMatch(matchOfferId)
            }
        }.onSuccess { match ->
            // A match that cannot be loaded is reported like a failed load.
            if (match == null) {
                dialogManager.showError(Throwable())
                return
            }
            navigator.goBackToRoot()
            gameCardManager.showGame(match, true)
            navigator.navigate(ScreenName.CardStack)
        }.onFailure {
            dialogManager.showError(it)
        }
    }
}
