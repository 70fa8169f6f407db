/*
 * Applies an UpdateState callback to the current state and emits the result, emitting nothing when
 * the callback returns null.
 */
package com.obledex.app.game.manualcard.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ManualCardViewState>.updateStateEffect(
    model: ManualCardViewModel,
    event: ManualCardAction.UpdateState,
) {
    val newState = event.callback(model.currentState) ?: return
    emit(newState)
}
