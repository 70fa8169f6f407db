/*
 * Loads a match and shows it as a game card, optionally navigating to the card stack afterwards.
 * The suspend overload loads a MatchOffer by its offer id and any other input by its match key. If
 * loading yields null, it returns null without showing anything. Otherwise it passes the context
 * to the non-suspend overload and returns that context.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.launch

class ShowMatchUseCase(
    private val gameCardManager: GameCardManager,
    private val matchOfferManager: MatchOfferManager,
    private val matchManager: MatchManager,
    private val applicationScope: ApplicationScope,
    private val navigator: EloNavigation
) {
    suspend operator fun invoke(
        matchInput: MatchInput,
        showAtFront: Boolean = true,
        destination: NavigationDestination? = null
    ): MatchContext? {
        val matchContext = if (matchInput is MatchOffer) {
            matchOfferManager.loadMatch(matchInput.matchOfferId)
        }
        else {
            matchManager.loadMatch(matchInput.matchKey)
        }

        if (matchContext == null) {
            return null
        }

        invoke(matchContext, showAtFront, destination)
        return matchContext
    }

    /**
     * Launches in the application scope and returns at once, so the card may not yet be shown when
     * a caller continues.
     */
    operator fun invoke(matchContext: MatchContext, showAtFront: Boolean = true, destination: NavigationDestination? = null) {
        applicationScope.launch {
            gameCardManager.showGame(matchContext, showAtFront)
            // Navigation happens only after showGame returns. The navigator goes back to the
            // destination's host and then opens the card stack, in that order.
            destination?.let {
                navigator.goBack(it.host)
                navigator.navigate(ScreenName.CardStack)
            }
        }
    }
}
