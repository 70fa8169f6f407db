/*
 * Returns a copy of the started state with hdrState set to null.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal suspend fun TournamentState.Started.joinTournamentBatchCopy6(): TournamentState {
    return copy(hdrState = null)
}
