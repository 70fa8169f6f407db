/*
 * Builds tournament leaderboards. invoke takes the ranked rows from loadRankings and adds each
 * user's record, title and on-fire flag to them. load returns a single user's entry. loadRankings
 * either asks the ranking manager or, for tournaments that ended more than seven days ago, builds
 * ranks from the stored participant order. loadDummyRankings makes up descending scores for the
 * actor's friends, recent opponents and group members.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.friends.UserInfos
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.group.recentOpponentUserIds
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboard
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.extensions.tournamentRanking
import com.obledex.app.feature.tournament.util.onFire
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class LoadTournamentLeaderboardUseCase(
    private val application: EloApplication
) {

    /**
     * Built once per use case and shared by every invoke call.
     */
    private val userInfosLoader = UserInfos.Loader(application)

    suspend fun invoke(
        actor: User,
        tournament: Tournament
    ): TournamentLeaderboard {
        val rankings = loadRankings(tournament)
        // The set removes duplicate ids, so each user is looked up once, while the entries still
        // keep every ranking row.
        val userIds = rankings.map { it.userId }.toSet()
        val selectors = setOf(UserInfos.Loader.Selector.Titles)
        // Results are keyed by user id, and ids missing from the map fall back to false when the
        // entries are built.
        val onFire = application.scoringManager.onFire(tournament, userIds)
        val userInfos = userInfosLoader.load(actor.userId, userIds, selectors)
        return TournamentLeaderboard(
            entries = rankings.map {
                // user and title come from map lookups, so either can be null when the loader
                // returned nothing for that id.
                TournamentLeaderboardEntry(
                    userId = it.userId,
                    user = userInfos.users[it.userId],
                    title = userInfos.titles[it.userId],
                    rank = it.rank,
                    points = it.points,
                    onFire = onFire[it.userId] ?: false
                )
            },
            topTenPercent = tournament.topTenPercent
        )
    }

    suspend fun load(
        user: User,
        tournament: Tournament
    ): TournamentLeaderboardEntry? {
        // Before the start date there is no entry. A missing ranking for the user also returns
        // null just below.
        if (EloClock.currentTimeMillis() < tournament.startDate.time) return null
        val ranking = application.rankingManager.tournamentRanking(
            tournament = tournament,
            userId = user.userId
        ) ?: return null
        val onFire = application.scoringManager.onFire(tournament, listOf(user.userId))
        // Titles are not loaded on this path, so title is always null here, unlike in invoke.
        return TournamentLeaderboardEntry(
            userId = user.userId,
            user = user,
            title = null,
            rank = ranking.rank,
            points = ranking.points,
            onFire = onFire[user.userId] ?: false
        )
    }

    private suspend fun loadRankings(
        tournament: Tournament
    ): List<LeaderboardEntry> {
        if (tournament.finished) {
            // Example: a tournament that ended eight days ago gives eight days here, which is more
            // than seven, so the synthesized list is used.
            val finishedSince = (EloClock.currentTimeMillis() - tournament.endDate.time).toDuration(DurationUnit.MILLISECONDS)
            if (finishedSince > 7.toDuration(DurationUnit.DAYS)) {
                // Rank follows the list position, starting at 1. Points of -1 stand in for a score
                // that is not fetched.
                return tournament.participantUserIds.mapIndexed { index, userId ->
                    LeaderboardEntry(
                        userId = userId,
                        rank = index + 1,
                        points = -1
                    )
                }
            }
        }
        // The limit equals the participant count, so the whole field is requested in one page
        // starting at offset 1.
        val limit = tournament.participantCount
        val query = RankingsQuery.List(
            rankingType = RankingType.Tournament,
            scoringQuery = ScoringQuery.tournamentContext(tournament.tournamentId, tournament.gameId),
            offset = 1,
            limit = limit,
        )
        // Only one query is sent, so the first result holds its rankings.
        return application.rankingManager.rankings(listOf(query))[0].rankings
    }

    private suspend fun loadDummyRankings(
        actorUserId: String,
        tournament: Tournament
    ): List<LeaderboardEntry> {
        val friendIds = application.groupManager.friendUserIds(actorUserId)
        val opponentIds = application.groupManager.recentOpponentUserIds(actorUserId)
        // Merging into a set drops duplicate ids and always includes the actor.
        val userIds = (friendIds + opponentIds + actorUserId).toMutableSet()
        val groups = application.groupManager.groups().values
        val groupUserIds = groups.flatMap { it.memberUserIds }
        userIds += groupUserIds
        // Only for "germz" is the actor placed first. Otherwise the actor appears only if
        // limit(40) keeps them.
        val sortedUserIds = if (tournament.gameId == "germz") {
            // The actor always comes first, followed by up to 40 other users
            val sortedUserIds = userIds.toList().filter { it != actorUserId }.limit(40)
            listOf(actorUserId) + sortedUserIds
        } else{
            userIds.toList().limit(40)
        }
        // Example: with three users, current starts at 6000. The entries then draw points from
        // [4000,6000), [2000,4000) and [0,2000), so points fall as rank rises.
        var current = sortedUserIds.size * 2000
        return sortedUserIds.mapIndexed { index, userId ->
            current -= 2000
            LeaderboardEntry(
                userId = userId,
                rank = index + 1,
                points = Random.nextInt(current, current + 2000),
            )
        }
    }
}
