/*
 * Outcome of joining a tournament batch: either the updated batch or the match that was created.
 */
package com.obledex.app.feature.tournament.domain.repository

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.feature.tournament.domain.models.TournamentBatch

sealed class JoinTournamentBatchResult {

	data class BatchUpdated(
		val batch: TournamentBatch,
	) : JoinTournamentBatchResult()

	data class MatchCreated(
		val match: Match,
	) : JoinTournamentBatchResult()

}
