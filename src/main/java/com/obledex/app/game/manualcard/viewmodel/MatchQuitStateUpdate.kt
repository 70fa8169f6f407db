/*
 * Returns a copy of the view state with the quit confirmation hidden.
 */
package com.obledex.app.game.manualcard.viewmodel

private class MatchQuitStateUpdate {
	operator fun invoke( state: ManualCardViewState ): ManualCardViewState =
		state.copy(
            showQuitConfirm = false
		)
}
