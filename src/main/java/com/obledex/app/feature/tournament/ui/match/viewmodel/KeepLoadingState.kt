/*
 * Returns the same Loading state unchanged, as a no-op transition.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

internal fun TournamentMatchViewModel.State.Loading.keepLoadingState(): TournamentMatchViewModel.State = this
