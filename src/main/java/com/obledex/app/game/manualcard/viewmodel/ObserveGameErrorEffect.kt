/*
 * Turns a thrown error into an Error action on the view model.
 */
package com.obledex.app.game.manualcard.viewmodel

internal suspend fun ManualCardViewModel.observeGameErrorEffect(e: Throwable) {
    add(ManualCardAction.Error(e))
}
