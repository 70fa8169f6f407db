/*
 * Reloads the game context for the given match, then sets the card action to scroll back to
 * default.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.business.game.MatchContext

internal suspend fun ManualCardViewModel.reloadMatchEffect(matchContext: MatchContext) {
    gameContext.reload(matchContext)
    action.value = CardAction.ScrollToDefault
}
