/*
 * Contract for tournament data: joining, buying in and flagging tournaments, and reading
 * tournaments, batches and progress either once or as flows. Each stream method takes a FetchMode
 * that defaults to Cached and an optional interval that defaults to null. joinTournamentBatch
 * returns a JoinTournamentBatchResult, so callers must handle both a batch update and a newly
 * created match.
 */
package com.obledex.app.feature.tournament.domain.repository

import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import kotlinx.coroutines.flow.Flow
import kotlin.time.Duration

interface TournamentRepository {

	suspend fun joinTournament(tournamentId: String, actorUserId: String): Tournament

	/**
	 * runIndex and timezoneOffset may be passed as null.
	 */
	suspend fun joinTournamentBatch(
		tournamentId: String,
		actorUserId: String,
		runIndex: Int?,
		timezoneOffset: Int?
	): JoinTournamentBatchResult

	suspend fun buyIn(tournamentId: String)

	suspend fun buyOnFire(tournamentId: String)

	suspend fun flagTournament(tournamentId: String, flag: Boolean)

	suspend fun getTournament(tournamentId: String): Tournament

	fun streamTournament(
		tournamentId: String,
		fetchMode: FetchMode = FetchMode.Cached,
		interval: Duration? = null,
	): Flow<Tournament>

	/**
	 * Both the tournament id and each emitted batch are nullable, so collectors must handle a null
	 * batch.
	 */
	fun streamTournamentBatch(
		tournamentId: String?,
		fetchMode: FetchMode = FetchMode.Cached,
		interval: Duration? = null,
	): Flow<TournamentBatch?>

	suspend fun getTournaments(tournamentIds: Collection<String>): List<Tournament>

	suspend fun getTournamentProgress(
		tournamentId: String,
		fresh: Boolean = false,
	): TournamentProgress

	fun streamTournamentProgress(
		tournamentId: String,
		fetchMode: FetchMode = FetchMode.Cached,
		interval: Duration? = null,
	): Flow<TournamentProgress>

	suspend fun getTournamentProgresses(tournamentIds: Collection<String>): List<TournamentProgress>

	suspend fun refresh()

	suspend fun isTournamentFlagged(tournamentId: String): Boolean

	/**
	 * refresh defaults to false, as fresh does for getTournamentProgress.
	 */
	suspend fun listActiveTournaments(refresh: Boolean = false): List<Tournament>

	fun streamActiveTournaments(fetchMode: FetchMode = FetchMode.Cached): Flow<List<Tournament>>

	suspend fun listFinishedTournaments(): List<Tournament>

}
