/*
 * Builds a puzzle leaderboard grouped into star bands. The invoke path fetches two ranking slices,
 * merges them without duplicate users, and loads every user's profile in one batch. It then turns
 * each ranking into an entry and hands the list to the map overload for the puzzle's type, which
 * splits entries into bands using the puzzle's levels. Puzzles that are neither onboarding nor
 * daily get an empty leaderboard.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleLeaderboard
import com.obledex.app.feature.puzzle.domain.models.PuzzleLeaderboardEntry

class LoadPuzzleLeaderboardUseCase(
    private val rankingManager: RankingManager,
    private val userManager: UserManager
) {
    suspend operator fun invoke(puzzle: Puzzle, runIndex: Int? = null): PuzzleLeaderboard {
        val actor = userManager.actorUser()
        val rankings = loadRankings(actor.userId, puzzle, runIndex)
        // Users missing from the batch lookup are replaced with User.deleted, so each ranking
        // still yields exactly one entry.
        val usersById = userManager
            .usersByUserId(rankings.mapTo(mutableSetOf()) { it.userId })
            .associateBy { it.userId }
        val leaderboard = rankings.map { ranking ->
            PuzzleLeaderboardEntry(
                user = usersById[ranking.userId] ?: User.deleted(ranking.userId),
                rank = ranking.rank,
                // Int.MAX_VALUE stands for no score
                points = ranking.points.takeIf { it != Int.MAX_VALUE },
                timestamp = ranking.lastUpdate?.time,
                lastDelta = ranking.lastDelta
            )
        }

        // When the map overloads drop an entry with no points, that player is missing from every
        // band.
        return when (puzzle) {
            is OnboardingPuzzle -> map(leaderboard, puzzle)
            is DailyPuzzle -> map(leaderboard, puzzle)
            else -> PuzzleLeaderboard(emptyList())
        }
    }

    private suspend fun loadRankings(
        actorUserId: String,
        puzzle: Puzzle,
        runIndex: Int?
    ): List<LeaderboardEntry> {
        val scoringContext = PuzzleScoringContext(puzzle, runIndex)
        // Combines ranks 1 to 50 with a window of five places either side of the actor. A user
        // found in both slices keeps only the first occurrence after flattening, and the merged
        // list is not sorted again.
        return listOf(
            RankingsQuery.List(
                scoringContext = scoringContext,
                ranking = puzzle.rankingType,
                start = 1,
                length = 50
            ),
            RankingsQuery.Around(
                scoringContext = scoringContext,
                ranking = puzzle.rankingType,
                userId = actorUserId,
                lookahead = 5,
                lookbehind = 5
            )
        )
            .let { rankingManager.rankings(it) }
            .map { it.rankings }
            .flatten()
            .distinctBy { it.userId }
    }

    fun map(leaderboard: List<PuzzleLeaderboardEntry>, puzzle: DailyPuzzle): PuzzleLeaderboard {
        // The sign pushes each non-last band's upper limit one step past the next level, so
        // neighbouring bands do not share a boundary value.
        val highscore = puzzle.rankingType == RankingType.HighscoreMin
        val sign = if (highscore) +1 else -1
        // Entries without points are left out of every band here, including the None band.
        val byStar = leaderboard.filter { it.points != null }
            .groupBy { DailyPuzzleStar.valueOf(it.points!!, puzzle) }
        val entries = puzzle.stars
            .mapIndexed { index, star ->
                val last = index == puzzle.stars.size - 1
                // Example with levels [100, 200, 300] and sign -1: index 0 gives limits 199/100,
                // index 1 gives 299/200, and the last index gives 300 with no lower limit. levels
                // must have at least as many items as stars.
                val level = if (last) puzzle.levels[index] else puzzle.levels[index + 1] + sign
                val nextLevel = if (last) null else puzzle.levels[index]
                PuzzleLeaderboard.Entry(
                    star = star,
                    entries = byStar[star].orEmpty(),
                    topPointsLimit = level,
                    lowerTopPointsLimit = nextLevel
                )
            }
            .reversed() + PuzzleLeaderboard.Entry(
            star = null,
            entries = byStar[DailyPuzzleStar.None].orEmpty(),
            topPointsLimit = puzzle.levels[0]
        )
        return PuzzleLeaderboard(entries)
    }

    /**
     * Splits at the single threshold levels[0]. For HighscoreMin with threshold 60, 55 points
     * lands in the Blue band and 70 in the unstarred band. The two filters are complementary, so
     * each scored entry lands in exactly one band.
     */
    fun map(leaderboard: List<PuzzleLeaderboardEntry>, tournament: OnboardingPuzzle): PuzzleLeaderboard {
        val highscore = tournament.rankingType == RankingType.HighscoreMin
        return PuzzleLeaderboard(
            listOf(
                PuzzleLeaderboard.Entry(
                    star = DailyPuzzleStar.Blue,
                    entries = leaderboard.filter { entry ->
                        entry.points?.let { points ->
                            if (highscore) points <= tournament.levels[0] else points >= tournament.levels[0]
                        } ?: false
                    },
                    topPointsLimit = tournament.levels[0]
                ),
                PuzzleLeaderboard.Entry(
                    star = null,
                    entries = leaderboard.filter { entry ->
                        entry.points?.let { points ->
                            if (highscore) points > tournament.levels[0] else points < tournament.levels[0]
                        } ?: false
                    },
                    topPointsLimit = tournament.levels[0]
                )
            )
        )
    }
}
