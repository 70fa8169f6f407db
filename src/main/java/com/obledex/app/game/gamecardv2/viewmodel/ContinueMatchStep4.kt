/*
 * Clears the user-name dialog flag on a results state copy.
 */
package com.obledex.app.game.gamecardv2.viewmodel

suspend fun continueMatchStep4(state: ResultsViewModel.State) = state.copy(
    showUserNameDialog = false,
)
