/*
 * Contract for stored tournament preferences: a set of hidden tournament ids that can be changed,
 * read and observed as a flow, plus a first-league-info flag.
 */
package com.obledex.app.feature.tournament.domain.repository

import kotlinx.coroutines.flow.Flow

interface TournamentPreferences {

	suspend fun hide(tournamentId: String)
	suspend fun show(tournamentId: String)
	suspend fun hidden(): Set<String>
	suspend fun updateHidden(activeTournamentIds: Set<String>): Set<String>

	suspend fun wasFirstLeagueInfoShown(): Boolean
	suspend fun updateFirstLeagueInfoShown(value: Boolean)

	suspend fun clear()

	fun observeUpdates(): Flow<Set<String>>

}
