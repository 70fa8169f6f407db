/*
 * Returns a copy of the view state with the quit confirmation shown.
 */
package com.obledex.app.game.manualcard.viewmodel

private class QuitMatchStateUpdate {
	operator fun invoke( state: ManualCardViewState ): ManualCardViewState =

    state.copy(
        showQuitConfirm = true,
    )
}
