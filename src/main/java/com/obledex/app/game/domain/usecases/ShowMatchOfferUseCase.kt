/*
 * Loads a match offer by id, shows its game card and opens the card stack screen, then returns the
 * loaded context. Any failure, including a null load result rejected by requireNotNull, is caught
 * by runCatching and returned as a failed Result rather than thrown.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName

class ShowMatchOfferUseCase(
    private val matchOfferManager: MatchOfferManager,
    private val gameCardManager: GameCardManager,
    private val navigator: EloNavigation
) {
    suspend operator fun invoke(matchOfferId: String): Result<MatchContext> = runCatching {
        val context = requireNotNull(matchOfferManager.loadMatch(matchOfferId))
        gameCardManager.showGame(context, true)
        navigator.navigate(ScreenName.CardStack)
        context
    }
}
