/*
 * Drives one test card. Its state holds title, color, focus mode and a removable flag, and events
 * become either state changes or card stack calls. On construction it installs its own isRemovable
 * into the model, so the stack's removal checks read this view model's current state. Adding and
 * reordering cards run in coroutineScope and read the stack's state before calling addCard.
 */
package com.obledex.app.feature.cardstack.testcard

import android.graphics.Color

import com.obledex.app.core.ColorUtils
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel

import kotlin.random.Random

import kotlinx.coroutines.launch

class TestCardViewModel(val model: TestCardModel, private val cardStack: CardStack) :
    AbstractStateReducerFlowViewModel<TestCardViewModel.State, TestCardViewModel.Event>(State(model.title, model.color)) {
    private val logger = EloLogger()

    init {
        // The model asks this view model whether the card may be removed.
        model.isRemovable = ::isRemovable
    }

    data class State(
        val title: String,
        val color: Int,
        val focusMode: Boolean = false,
        val removable: Boolean = true,
    )

    sealed class Event {
        object Dismiss : Event()

        data class UpdateRemovable(val removable: Boolean) : Event()

        object BringToFront : Event()

        data class AddTestCard(val addToFront: Boolean) : Event()
    }

    /**
     * Only UpdateRemovable returns a new state; every other branch performs a side effect and
     * returns null.
     */
    override fun reduce(state: State, event: Event) =
        when (event) {
            Event.Dismiss -> {
                dismiss()
                null
            }

            is Event.UpdateRemovable -> {
                state.copy(removable = event.removable)
            }

            is Event.AddTestCard -> {
                coroutineScope.launch {
                    // The new title uses the stack's item count plus one, so with three cards the
                    // new one is TestCard[4].
                    val current = cardStack.state.value

                    val model =
                        TestCardModel(
                            "TestCard[${current.items.size + 1}]",
                            colors[Random.nextInt(colors.size)],
                        )

                    cardStack.addCard(model, event.addToFront)
                }
                null
            }

            Event.BringToFront -> {
                coroutineScope.launch {
                    // Takes the third item (index 2) and re-adds its model with addToFront true;
                    // with fewer than three items getOrNull yields null and nothing happens.
                    val cardToBringToFront = cardStack.getCurrentState().items.toList().getOrNull(2)

                    if (cardToBringToFront != null) {
                        cardStack.addCard(cardToBringToFront.cardModel, true)
                    }
                }
                null
            }
        }

    private companion object {
        /**
         * Seven colors picked uniformly by Random.nextInt; the yellow entry is lightened by half.
         */
        val colors =
            intArrayOf(
                Color.BLUE,
                Color.CYAN,
                Color.DKGRAY,
                Color.GREEN,
                Color.MAGENTA,
                Color.RED,
                ColorUtils.lighten(Color.YELLOW, 0.5f),
            )
    }

    fun dismiss() {
        cardStack.dismissCard(model)
    }

    /**
     * The argument is ignored; the answer is the latest removable flag, which UpdateRemovable sets
     * and which defaults to true.
     */
    private fun isRemovable(onTopCardDown: Boolean): Boolean {
        return state.value.removable
    }

    override fun toString(): String {
        return model.title
    }

    override fun dispose() {
        super.dispose()

        logger.debug { "${model.title}: dispose" }
    }
}
