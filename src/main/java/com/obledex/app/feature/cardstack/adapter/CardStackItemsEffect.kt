/*
 * Syncs the UI card list with a new card stack state, but only once focus mode is off. It diffs
 * incoming items against the current cards by object identity and passes additions and removals to
 * addCards and removeCards. It then restarts a single coroutine that brings the top card to the
 * front.
 */
package com.obledex.app.feature.cardstack.adapter

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.obledex.app.core.android.lifecycle.CombiningLifecycle
import com.obledex.app.core.components.cardstack.model.CardStackState
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.cardstack.ui.CardStackStateImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn

internal class CardStackItemsEffect internal constructor(
    private val cardStackState: com.obledex.app.feature.cardstack.ui.CardStackState,
    private val logger: Logger,
    private val cardStack: CardStack,
    private val hostLifecycle: CombiningLifecycle,
    private val addCardsLast: State<Boolean>,
    private val scope: CoroutineScope
) {
    /**
     * Holds the top-card job from the last call; each call cancels and replaces it so only one
     * runs.
     */
    private var frontJob: Job? = null
    suspend operator fun invoke(state: CardStackState) {

        // wait until focus mode is off
        val addFlow = snapshotFlow { (cardStackState as CardStackStateImpl).focusMode.value }.filter { CardStackFocusModeNegation().invoke(it)}
        // snapshotFlow emits the current value first, so this returns at once when focus mode is
        // already false.
        addFlow.first()

        val itemSet = state.items
        val removeCards = (cardStackState as CardStackStateImpl).cards

        // Matching is by reference (===) on the card model inside a CardIdentityKey, so cards with
        // another id type never match. For example, items A,B and cards A,C give add B and remove
        // C.
        val addCards = itemSet
            .filter { item ->
                removeCards.none { card -> item.cardModel === (card.id as? CardIdentityKey)?.card }
            }

        val removing = removeCards.filter { card ->
                itemSet.none { item ->
                    item.cardModel === (card.id as? CardIdentityKey)?.card
                }
            }

        if(addCards.isNotEmpty() || removing.isNotEmpty()) {
            logger.debug {
                val itemListMessage = itemSet.joinToString(", ") { it.cardModel.toString() }
                val addedMessage = "\nadded: ${addCards.joinToString(", ") { it.cardModel.toString() }}"
                val removedMessage = "\nremoved: ${removing.joinToString(", ") { it.id.toString() }}"
                val finalMessage = "$itemListMessage$addedMessage$removedMessage\ntopCard=${state.topCard}"
                "onItemsChanged: $finalMessage"
            }
        }
        // Runs even when both lists are empty.
        addCards(addCards, cardStackState, cardStack, hostLifecycle, state.topCard, addCardsLast.value, logger)

        removeCards(removing, cardStackState)

        frontJob?.cancel()
        frontJob = bringTopCardToFront(cardStack, cardStackState, logger).launchIn(scope)

        }
}
