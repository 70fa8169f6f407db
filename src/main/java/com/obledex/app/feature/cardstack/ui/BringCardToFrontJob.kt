/*
 * Moves a group of cards to the front of the stack: each card's yFraction animates to 1 in
 * parallel, and a click also animates the stack's visibility to 1. Once every animation has
 * finished or been interrupted, the cards are taken out and re-added, dropping those for which
 * isRemovable(false) is true.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.tween

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class BringCardToFrontJob(
    private val subList: List<CardData>,
    private val isClick: Boolean,
    private val stack: CardStackStateImpl,
    private val index: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // One async job per card in the given scope, so all cards animate concurrently rather than
        // one after another.
        subList.map { card ->
            scope.async {
                if (card.yFraction.isRunning) {
                    stack.logger.warn { "bringCardToFront: index=$index; isClick=$isClick -> ${card.id} is running" }
                }
                runCatching {
                    card.yFraction.animateTo(1f, tween(500f.roundToInt()))
                }.onFailure {
                    stack.logger.warn { "bringCardToFront: index=$index; isClick=$isClick -> ${card.id} interrupted" }
                }
            }
        }.let {
            if (isClick) {
                // The visibility job runs in the stack's own scope, not in the scope passed to
                // invoke.
                it + stack.coroutineScope.async {
                    runCatching {
                        stack._visibility.animateTo(
                            1f,
                            tween(500f.roundToInt()),
                        )
                    }
                }
            } else {
                it
            }
        }.let { runCatching { it.awaitAll() } }.onFailure {
            stack.logger.warn { "bringCardToFront: index=$index; isClick=$isClick -> interrupted" }
        }
        stack._cards.removeAll(subList)
        stack.addCardsInternal(subList.filterNot { it.isRemovable(false) })
    }
}
