/*
 * Animates a newly added card's offset fraction to 0 over 500 ms, suspending until done.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.tween

import kotlin.math.roundToInt

internal class AddCardsAnimation(
    private val wasEmptyOrFirst: Boolean,
    private val card: CardData,
) {
    /**
     * A first card, or one added to an empty stack, moves vertically; any other card moves
     * horizontally.
     */
    suspend fun animate() = if (wasEmptyOrFirst) {
        card.yFraction.animateTo(
            targetValue = 0f,
            animationSpec = tween(500f.roundToInt()),
        )
    } else {
        card.xFraction.animateTo(
            targetValue = 0f,
            animationSpec = tween(500f.roundToInt()),
        )
    }
}
