/*
 * Turns scoring updates for one user in one tournament into a repeating stream of that user's
 * leaderboard entry. Each scoring value starts a loop that fetches fresh rankings for only that
 * user, emits an entry, and waits the interval before polling again.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.util.onFire
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformLatest
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

class ObserveActorRankingUseCase(
    private val scoringManager: ScoringManager,
    private val tournamentRankings: TournamentRankingsUseCase,
) {
    private val logger: Logger = EloLogger()

    operator fun invoke(
        actorUser: User,
        tournament: Tournament,
        interval: Duration = 1.minutes,
    ): Flow<TournamentLeaderboardEntry> {
        val query = ScoringQuery(ScoringQuery.tournamentContext(tournament.tournamentId), actorUser.userId)
        // transformLatest cancels the running loop, including any pending delay, when a new
        // scoring value arrives, so only the newest scoring value drives polling and onFire.
        return scoringManager.streamScoring(query).transformLatest { scoring ->
            logger.debug("onScoring: $scoring")
            // Re-poll the actor's ranking every interval until no entry is returned.
            while (true) {
                val leaderboardFlow = tournamentRankings(tournament, listOf(actorUser.userId), fresh = true)
                // When the loop breaks, nothing more is emitted until the next scoring update
                // starts a new loop.
                val entry = leaderboardFlow.values.firstOrNull() ?: break
                // Rank, points, time and delta come from the polled entry, while onFire comes from
                // the scoring value and is false when that value is null.
                val result = TournamentLeaderboardEntry(
                    user = actorUser,
                    rank = entry.rank,
                    points = entry.points,
                    onFire = scoring?.onFire() ?: false,
                    timestamp = entry.lastUpdate?.time,
                    lastDelta = entry.lastDelta,
                )
                logger.debug("emit: $result")
                emit(result)
                delay(interval)
            }
        }
    }
}
