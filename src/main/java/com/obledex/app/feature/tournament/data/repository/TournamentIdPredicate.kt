/*
 * Tests whether a tournament's id matches the given id, and can be passed wherever a function is
 * expected.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.Tournament

private class TournamentIdPredicate(
    private val tournamentId: String
) : (Tournament) -> Boolean {
    /**
     * Uses exact, case-sensitive string equality.
     */
    override fun invoke(tournament: Tournament) = tournament.tournamentId == tournamentId
}
