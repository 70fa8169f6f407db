/*
 * Leaves the match screen for its tournament. It first goes back through the navigator for this
 * view model's destination, then opens the Tournament screen.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName

private suspend fun TournamentMatchViewModel.goToTournament() {
    navigator.goBack(
        destination = destination
    )

    // Runs after the back step. The tournament id is reused from this match screen's args.
    navigator.navigate(
        screenName = ScreenName.Tournament,
        args = TournamentArgs(
            tournamentId = args.tournamentId
        )
    )
}
