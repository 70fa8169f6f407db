/*
 * Returns a copy of the view state with opponentCanSeeIfOwnHand set to false.
 */
package com.obledex.app.game.manualcard.viewmodel

internal suspend fun ManualCardViewState.brokenMatchReducer() = copy(
    opponentCanSeeIfOwnHand = false,
)
