/*
 * Builds a LatestEventAchievements for a user by listing their Regular tournament achievements,
 * ranking them by trophy and then by recency, and cutting the ranked list down to the requested
 * limit. The kept entries go through the tournament mapper. Puzzle trophy counts come from a
 * separate use case, keyed by the same user id.
 */
package com.obledex.app.feature.events.domain.usecases

import com.obledex.app.core.business.achievement.AchievementRepository
import com.obledex.app.core.business.achievement.AchievementSelector
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.events.domain.models.LatestEventAchievements
import com.obledex.app.feature.puzzle.domain.usecase.GetAggregatedPuzzleTrophyCountsUseCase
import com.obledex.app.feature.tournament.domain.mappers.TournamentAchievementMapper
import com.obledex.app.feature.tournament.domain.mappers.trophy
import com.obledex.app.feature.tournament.domain.models.TournamentAchievementSelector
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.domain.usecase.impl.DefaultTournamentAchievementsUseCase

class DefaultLatestEventAchievementsUseCase(
    private val achievementManager: AchievementRepository,
    private val mapTournamentAchievements: TournamentAchievementMapper,
    private val getAggregatedPuzzleTrophyCounts: GetAggregatedPuzzleTrophyCountsUseCase,
) : LatestEventAchievementsUseCase {

    private val selectorNameMap = DefaultTournamentAchievementsUseCase.selectorNameMap

    override suspend fun invoke(userId: String, limit: Int): LatestEventAchievements {
        // Makes one ByUser selector per Regular achievement name; if the map has no Regular entry,
        // the selector list is empty.
        val achievements = achievementManager
            .listAchievements(
                DefaultTournamentAchievementsUseCase.selectorNameMap[TournamentAchievementSelector.Regular].orEmpty()
                    .map { AchievementSelector.ByUser(userId = userId, name = it) }
            )
        // Keeps only achievements named in the Regular list. This list's size, not the size of the
        // limited list, becomes tournamentAchievementCount, so 7 matches with limit 3 give 3
        // tournaments and a count of 7.
        val filteredAchievements = achievements
            .filter { it.name in selectorNameMap[TournamentAchievementSelector.Regular].orEmpty() }
        // Best trophies first, then the most recent ones
        val latestAchievements = filteredAchievements
            .sortedWith(compareBy({
                // A lower rank sorts first. Any trophy not listed here gets Int.MAX_VALUE and
                // lands after all ranked ones.
                when (it.trophy) {
                    Trophy.RubyPuzzle,
                    -> 0

                    Trophy.FirstPlace,
                    Trophy.GoldPuzzle,
                    -> 1

                    Trophy.SecondPlace,
                    Trophy.SilverPuzzle,
                    -> 2

                    Trophy.ThirdPlace,
                    Trophy.BluePuzzle,
                    -> 3

                    Trophy.Puzzle,
                    Trophy.EnteredTopTen,
                    Trophy.EnteredTopTenPuzzle,
                    -> 4

                    else -> Int.MAX_VALUE
                }
            }, {
                // Newer timestamps give smaller keys, so achievements with the same rank sort
                // newest first: times 200 and 100 give keys MAX-200 and MAX-100, and 200 comes
                // first.
                Long.MAX_VALUE - it.timestamp.time
            }))
            .limit(limit)
        val latestTournamentAchievements = mapTournamentAchievements(latestAchievements)
        val puzzleTrophies = getAggregatedPuzzleTrophyCounts(userId)
        return LatestEventAchievements(
            tournaments = latestTournamentAchievements,
            tournamentAchievementCount = filteredAchievements.size,
            puzzles = puzzleTrophies,
        )
    }

}
