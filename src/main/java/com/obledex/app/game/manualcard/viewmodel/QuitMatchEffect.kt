/*
 * Handles a QuitMatch action by passing its reason, description and restart flag, with the current
 * state and scope, to quitMatch.
 */
package com.obledex.app.game.manualcard.viewmodel

import kotlinx.coroutines.CoroutineScope

internal suspend fun ManualCardViewModel.quitMatchEffect(scope: CoroutineScope, event: ManualCardAction.QuitMatch) {
    quitMatch(
        scope = scope,
        state = currentState,
        reason = event.reason,
        description = event.description,
        restartMatch = event.restartMatch,
    )
}
