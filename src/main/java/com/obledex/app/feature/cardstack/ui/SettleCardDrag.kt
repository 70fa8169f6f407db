/*
 * Ends a drag by swiping the state to the current card offset for the active drag mode, and does
 * nothing when no mode is set.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal suspend fun settleCardDrag(
    dragIndex: MutableState<DragIndexMode?>,
    state: CardStackStateImpl,
    cardOffset: MutableFloatState
) {
    dragIndex.value?.also { state.swipeTo(cardOffset.floatValue, it) }
}
