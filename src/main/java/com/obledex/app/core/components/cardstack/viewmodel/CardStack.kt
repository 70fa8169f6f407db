/*
 * Keeps the ordered set of stack cards and a one-shot front card request in reducer state. The
 * view layer reports the card it actually shows through onTopCardChanged, which stores it in a
 * separate flow and clears the request. Adding and removing cards rewrites the set through
 * updateState, and back presses are passed to the shown card only while the stack is expanded.
 */
package com.obledex.app.core.components.cardstack.viewmodel

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.components.cardstack.model.CardItem
import com.obledex.app.core.components.cardstack.model.CardStackAction
import com.obledex.app.core.components.cardstack.model.CardStackState
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class CardStack(
	applicationLifecycle: ApplicationLifecycle,
) : AbstractStateReducerFlowViewModel<CardStackState, CardStackAction>(CardStackState()), ScreenViewModel {

	private val logger = EloLogger()

	val lifecycle: ScreenLifecycle = ScreenLifecycle("card_stack", applicationLifecycle)

	/**
	 * Holds the card the view layer reports as shown, separate from the requested front card in
	 * state.
	 */
	val topCard: MutableStateFlow<TopCard> = MutableStateFlow(TopCard())

	override fun reduce(state: CardStackState, event: CardStackAction): CardStackState {
		return when(event) {
			is CardStackAction.UpdateItems -> state.copy(
				items = event.items,
				topCard = event.topCard ?: state.topCard
			)
		}
	}

	fun getCurrentState(): CardStackState {
		return state.value
	}

	/**
	 * Unlike removeCard, this leaves the front request as it is and then tells the model it left
	 * the stack.
	 */
	fun onCardRemoved(cardModel: CardModel) {
		updateState { state ->
			state.copy(items = state.items - CardItem(cardModel))
		}
		cardModel.onRemovedFromStack()
	}

	suspend fun addCard(cardModel: CardModel, index: Int?) {
		logger.debug {
			"addCard: $cardModel at index $index"
		}
		// A null index appends the card.
		updateState { state ->
			state.copy(items = state.items.toMutableList().apply { add(index ?: size, CardItem(cardModel)) }.toSet())
		}
	}

	suspend fun addCard(cardModel: CardModel, showAtFront: Boolean = false) {
		logger.debug {
			"addCard: $cardModel; showAtFront=$showAtFront"
		}
		updateState { state ->
			state.copy(items = state.items + CardItem(cardModel), topCard = if (showAtFront) cardModel else null)
		}
	}

	fun dismissCard(cardModel: CardModel) {
		// Runs removeCard in the coroutine scope without waiting for it.
		coroutineScope.launch {
			removeCard(cardModel)
		}
	}

	suspend fun removeCard(cardModel: CardModel) {
		updateState { state ->
			state.copy(
				items = state.items - CardItem(cardModel),
				topCard = if (state.topCard === cardModel) null else state.topCard
			)
		}
	}

	fun onTopCardChanged(
		cardModel: CardModel?,
		isFocusMode: Boolean,
		cardStackExpanded: Boolean,
	) {
		val topCard = topCard.value
		// Returns early on an unchanged report, so the request is not cleared again.
		if (topCard.cardModel === cardModel
			&& topCard.focusMode == isFocusMode
			&& topCard.cardStackExpanded == cardStackExpanded
		) return
		// The front request is consumed once the view layer reports a change.
		updateState { state -> state.copy(topCard = null) }
		this.topCard.value = TopCard(
			cardModel = cardModel,
			focusMode = isFocusMode,
			cardStackExpanded = cardStackExpanded,
		)
	}

	override fun handleBack(): Boolean {
		// Back is passed to the shown card only while the stack is expanded; otherwise the result
		// is false.
		return topCard.value
			.takeIf { it.cardStackExpanded }
			?.cardModel
			?.onBackPressed() ?: false
	}
}
