/*
 * Declares a suspending contract that returns a map of leaderboard entries for the given user ids
 * in a tournament. It also takes an optional batch, which defaults to null.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch

interface TournamentsRankingsUseCase {

    suspend operator fun invoke(
        actorUserId: String,
        tournament: Tournament,
        userIds: Collection<String>,
        batch: TournamentBatch? = null,
    ): Map<String, LeaderboardEntry>
}
