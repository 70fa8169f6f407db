/*
 * A card model for a shared card stack that changes its own state through Bloc events.
 * UpdateRemovable emits a copy of the current state with the new flag. Dismiss asks the injected
 * stack to remove this card. AddTestCard builds another test card with a random palette colour and
 * adds it to the front or back of the stack. The stack reaches the card through the CardModel
 * callbacks: removal disposes the bloc, and removability depends on the stack's argument and the
 * state.
 */
package com.obledex.app.compose.ui.cardstack

import android.graphics.Color
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.components.cardstack.model.CardStackState
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TestCardViewModel(
    val title: String,
    color: Int
) : Bloc<TestCardViewModel.State, TestCardViewModel.Event>(
    initialState = State(title, color)
), CardModel, KoinComponent {

    sealed class Event {
        object Dismiss : Event()

        data class UpdateRemovable(val removable: Boolean) : Event()

        data class AddTestCard(val addToFront: Boolean) : Event()
    }

    data class State(val title: String, val color: Int, val focusMode: Boolean = false, val removable: Boolean = false)

    private val cardStack: CardStack by inject()
    private val applicationScope: ApplicationScope by inject()

    private companion object {
        val colors = intArrayOf(
            Color.BLUE,
            Color.CYAN,
            Color.DKGRAY,
            Color.GREEN,
            Color.MAGENTA,
            Color.RED,
            ColorUtils.lighten(Color.YELLOW, 0.5f)
        )
    }

    init {
        start()
    }

    override fun CoroutineScope.mapEventToState(event: Event): Flow<State> {
        return when (event) {
            is Event.Dismiss -> flow {
                dismiss()
            }

            is Event.UpdateRemovable -> flow {
                emit(currentState.copy(removable = event.removable))
            }

            is Event.AddTestCard -> flow {
                // The title number is the stack size plus one, so a stack of 3 cards yields
                // "TestCard[4]". The cast fails if the store holds any other state type.
                cardStack.addCard(
                    TestCardViewModel(
                        "TestCard[${(cardStack.store.state.value as CardStackState).items.size + 1}]",
                        colors[Random.nextInt(colors.size)]
                    ),
                    addToFront = event.addToFront
                )
            }

            else -> emptyFlow()
        }
    }

    fun dismiss() {
        cardStack.dismissCard(this)
    }

    override fun onStateChanged(state: CardState) {
    }

    /**
     * Once off the stack, the card's bloc is disposed.
     */
    override fun onRemovedFromStack() {
        dispose()
    }

    /**
     * New cards start with removable false, so a card can be removed only after an
     * UpdateRemovable(true) event and only when onTopCardDown is true.
     */
    override fun isRemovable(onTopCardDown: Boolean): Boolean {
        return onTopCardDown && currentState.removable
    }

    override fun toString(): String {
        return title
    }
}
