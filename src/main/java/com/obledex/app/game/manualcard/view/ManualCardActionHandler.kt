/*
 * Carries out one pending CardAction on the card stack UI, then clears the view model's action so
 * it is not handled again.
 */
package com.obledex.app.game.manualcard.view

import com.obledex.app.feature.cardstack.ui.CardContainerState
import com.obledex.app.feature.cardstack.ui.CardState
import com.obledex.app.game.manualcard.viewmodel.CardAction
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewModel

internal suspend fun handleManualCardAction(
    cardAction: CardAction,
    cardContainer: CardContainerState,
    cardState: CardState,
    viewModel: ManualCardViewModel
) {
    // Any other action is ignored but still cleared. If the suspending scroll or dismiss is
    // cancelled, the clearing below is skipped and the action stays pending.
    when (cardAction) {
        CardAction.ScrollToDefault -> cardContainer.scrollToPage(cardContainer.defaultPageIndex)
        CardAction.Dismiss -> cardState.dismiss()
        else -> Unit
    }
    // Mark the action as consumed
    viewModel.action.value = null
}
