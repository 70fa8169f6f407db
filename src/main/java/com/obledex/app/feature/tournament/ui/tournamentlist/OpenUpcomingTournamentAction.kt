/*
 * Performs exactly the same navigation as OpenUpcomingTournament: each invocation opens the
 * Tournament screen with TournamentArgs built from the calendar-day tournament's id.
 */
package com.obledex.app.feature.tournament.ui.tournamentlist

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName

private class OpenUpcomingTournamentAction(
    private val navigator: EloNavigation,
    private val tournament: CalendarDayTournament
) : () -> Unit {
    override fun invoke() {
        navigator.navigate(ScreenName.Tournament, TournamentArgs(tournament.tournament.tournamentId))
    }
}
