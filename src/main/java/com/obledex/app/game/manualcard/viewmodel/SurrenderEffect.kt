/*
 * Quits the match with the Surrender reason, using the current state and the given scope.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.business.game.RemoteMatchApi

import kotlinx.coroutines.CoroutineScope

internal suspend fun ManualCardViewModel.surrenderEffect(scope: CoroutineScope) {
    quitMatch(
        scope = scope,
        state = currentState,
        reason = RemoteMatchApi.QuitReason.Surrender,
    )
}
