/*
 * Click action for a finished tournament: because it is a () -> Unit, it can be passed wherever a
 * callback is expected, and each call opens the Tournament screen.
 */
package com.obledex.app.feature.tournament.ui.tournamentlist

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.tournament.domain.models.FinishedTournament

private class OpenFinishedTournament(
    private val navigator: EloNavigation,
    private val tournament: FinishedTournament
) : () -> Unit {
    override fun invoke() {
        // The id comes from the nested tournament record, not from the achievement.
        navigator.navigate(
            ScreenName.Tournament,
            TournamentArgs(tournament.tournament.tournamentId)
        )
    }
}
