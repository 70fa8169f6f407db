/*
 * Carries out one pending card action, either scrolling the container back to its default page or
 * dismissing the card, and then clears the view model's action so it is not run again.
 */
package com.obledex.app.game.manualcard.ui

import com.obledex.app.feature.cardstack.ui.CardContainerState
import com.obledex.app.feature.cardstack.ui.CardState
import com.obledex.app.game.manualcard.viewmodel.CardAction
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewModel

suspend inline fun handleCardAction(
	action: CardAction,
	cardContainer: CardContainerState,
	cardState: CardState,
	viewModel: ManualCardViewModel,
) {
	when (action) {
		CardAction.ScrollToDefault -> cardContainer.scrollToPage(cardContainer.defaultPageIndex)
		CardAction.Dismiss         -> cardState.dismiss()
	}
	viewModel.action.value = null
}
