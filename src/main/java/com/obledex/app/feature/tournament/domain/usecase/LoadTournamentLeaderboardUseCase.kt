/*
 * Builds a tournament leaderboard by pairing ranking entries with user profiles and per-user "on
 * fire" flags. The full-board path gets ranking entries from the ranking manager, or makes
 * placeholder entries when the tournament ended over a week ago. It then resolves profiles through
 * a shared loader and maps the placeholder points marker back to null. The single-user path goes
 * through TournamentRankingsUseCase instead, and returns null before the start date or when the
 * user has no ranking entry. On-fire flags come from the scoring manager in both paths.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.friends.UserInfos
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.group.recentOpponentUserIds
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboard
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.util.onFire
import kotlin.random.Random
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

class LoadTournamentLeaderboardUseCase(
    private val application: EloApplication,
    private val tournamentRankings: TournamentRankingsUseCase,
) {
    /**
     * Created once with the application and reused by every invoke call.
     */
    private val userInfosLoader = UserInfos.Loader(application)

    suspend operator fun invoke(
        actor: User,
        tournament: Tournament,
        runIndex: Int? = null,
    ): TournamentLeaderboard {
        val entries = loadRankings(tournament, runIndex)

        val participantIds = entries.map { it.userId }.toSet()
        // At or after the end date, the scoring manager is not asked, so every entry gets onFire
        // false.
        val onFireIds = if (EloClock.now() >= tournament.endDate) {
            emptyMap()
        } else {
            application.scoringManager.onFire(tournament, participantIds)
        }

        val userInfos = userInfosLoader.load(actor.userId, participantIds, emptySet())
        val leaderboardEntries = entries.map { entry ->
            TournamentLeaderboardEntry(
                user = userInfos.users[entry.userId] ?: User.deleted(entry.userId),
                rank = entry.rank,
                points = entry.points.takeIf { it != Int.MAX_VALUE },
                onFire = onFireIds[entry.userId] ?: false,
                timestamp = entry.lastUpdate?.time,
                lastDelta = entry.lastDelta,
            )
        }

        return TournamentLeaderboard(
            leaderboard = leaderboardEntries,
            topTenPercent = tournament.topTenPercent,
        )
    }

    suspend fun load(
        user: User,
        tournament: Tournament,
        runIndex: Int? = null,
    ): TournamentLeaderboardEntry? {
        val now = EloClock.now()
        // Before the start date no rankings are fetched and the caller gets null.
        if (now < tournament.startDate) return null

        val rankings = tournamentRankings(tournament, listOf(user.userId), runIndex)
        // Only the first value of the returned rankings is used, and an empty result means the
        // user is unranked, so null is returned.
        val entry = rankings.values.firstOrNull() ?: return null
        // Unlike invoke, this asks for on-fire status even after the tournament's end date.
        val onFire = application.scoringManager.onFire(tournament, listOf(user.userId))
        return TournamentLeaderboardEntry(
            user = user,
            rank = entry.rank,
            points = entry.points,
            onFire = onFire[user.userId] ?: false,
            timestamp = entry.lastUpdate?.time,
            lastDelta = entry.lastDelta,
        )
    }

    /**
     * Returns the ranking entries that invoke decorates, taking them from one of two sources
     * depending on how long ago the tournament finished.
     */
    private suspend fun loadRankings(
        tournament: Tournament,
        runIndex: Int?,
    ): List<com.obledex.app.core.business.ranking.LeaderboardEntry> {
        if (tournament.finished) {
            // For example, an end date ten days ago gives an age of ten days, which is over seven,
            // so placeholders are returned; an end date three days ago falls through to the
            // ranking query.
            val age = (EloClock.currentTimeMillis() - tournament.endDate.epochMillis).milliseconds
            // Rankings of tournaments finished for over a week are no longer served; list participants without points
            if (age > 7.days) {
                // Ranks follow the stored participant order, so participants [a, b, c] become
                // ranks 1, 2, 3, each with the Int.MAX_VALUE points marker.
                return tournament.participantUserIds.mapIndexed { index, userId ->
                    com.obledex.app.core.business.ranking.LeaderboardEntry(
                        rank = index + 1,
                        userId = userId,
                        points = Int.MAX_VALUE,
                    )
                }
            }
        }

        // A single List query starting at rank 1 with participantCount as its length is meant to
        // cover the whole field, and [0] takes the result of that one query.
        return application.rankingManager.rankings(
            listOf(
                RankingsQuery.List(
                    ranking = tournament.rankingType,
                    scoringContext = ScoringQuery.tournamentContext(tournament.tournamentId, runIndex),
                    start = 1,
                    length = tournament.participantCount,
                ),
            ),
        )[0].rankings
    }

    private suspend fun loadDummyRankings(
        actorUserId: String,
        tournament: Tournament,
    ): List<com.obledex.app.core.business.ranking.LeaderboardEntry> {
        val group = application.groupManager
        val pool = linkedSetOf<String>()
        pool += group.friendUserIds(actorUserId)
        pool += group.recentOpponentUserIds(actorUserId)
        pool += actorUserId
        pool += group.groups().values.flatMap { it.memberUserIds }

        val ids: List<String> = if (tournament.gameId == "germz") {
            listOf(actorUserId) + pool.toList().filter { it != actorUserId }.limit(40)
        } else {
            pool.toList().limit(40)
        }

        var maxPoints = ids.size * 2000
        return ids.mapIndexed { index, userId ->
            val points = Random.nextInt(maxPoints - 2000, maxPoints)
            maxPoints -= 2000
            com.obledex.app.core.business.ranking.LeaderboardEntry(
                rank = index + 1,
                userId = userId,
                points = points,
            )
        }
    }
}
