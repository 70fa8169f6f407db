/*
 * Maps puzzle scores to star ranks and links stars to trophies and piece assets. stars builds a
 * puzzle's star ladder from its league, its rewards or its number of levels. valueOf then ranks
 * points against the level thresholds, reading the stars list at the same indexes, and
 * pointsNextStar gives the distance to the next threshold. RankingType.HighscoreMin means lower
 * scores are better, so every comparison flips.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.PuzzlePieceAsset
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.billing.domain.models.Asset

enum class DailyPuzzleStar {
    None, Blue, Silver, Gold, Ruby;

    fun trophy(): Trophy? = when (this) {
        DailyPuzzleStar.Blue -> Trophy.BluePuzzle
        DailyPuzzleStar.Silver -> Trophy.SilverPuzzle
        DailyPuzzleStar.Gold -> Trophy.GoldPuzzle
        DailyPuzzleStar.Ruby -> Trophy.RubyPuzzle
        else -> null
    }

    /**
     * indexOf gives -1 for a star that is not in the ladder, so None yields the puzzle's first
     * star, while the last star yields null.
     */
    fun nextStar(puzzle: Puzzle): DailyPuzzleStar? {
        val index = puzzle.stars.indexOf(this) + 1
        return puzzle.stars.getOrNull(index)
    }

    fun reachedHighestStar(puzzle: Puzzle): Boolean {
        return this == puzzle.stars.last()
    }

    companion object {
        fun stars(puzzle: Puzzle): List<DailyPuzzleStar> {
            return when (puzzle) {
                is OnboardingPuzzle -> listOf(Blue)
                is DailyPuzzle -> when (puzzle.league) {
                    DailyPuzzleLeague.Silver -> listOf(Blue, Silver)
                    DailyPuzzleLeague.Gold -> listOf(Blue, Silver, Gold)
                    DailyPuzzleLeague.Ruby -> listOf(Silver, Gold, Ruby)
                    else -> {
                        // Takes the PuzzlePieceAsset key of each reward map, turns it into a star
                        // and sorts by enum order. This list is used only when the level count
                        // matches the reward count; otherwise a fixed ladder is chosen by level
                        // count.
                        puzzle.levelRewards
                            .mapNotNull { it.keys.find { it is PuzzlePieceAsset } }
                            .mapNotNull { it.asDailyPuzzleStar() }
                            .sorted()
                            .let { stars ->
                                when (puzzle.levels.size) {
                                    puzzle.levelRewards.size -> stars
                                    1 -> listOf(Blue)
                                    2 -> listOf(Blue, Silver)
                                    else -> listOf(Blue, Silver, Gold)
                                }
                            }
                    }
                }
                else -> when (puzzle.levels.size) {
                    1 -> listOf(Blue)
                    2 -> listOf(Blue, Silver)
                    else -> listOf(Blue, Silver, Gold)
                }
            }
        }

        fun valueOf(runIndex: Int, puzzle: Puzzle, progress: PuzzleProgress?): DailyPuzzleStar? {
            // A run index past the recorded runs counts as zero starts.
            val puzzleStartCount = progress?.startsPerRun?.getOrNull(runIndex) ?: 0
            // Points from a run with no starts are ignored, so only a started run can rank.
            val points = progress?.pointsPerRun?.getOrNull(runIndex)?.takeIf { puzzleStartCount > 0 }
            return valueOf(points, puzzle.levels, puzzle.rankingType, puzzle.stars, puzzleStartCount)
        }

        fun valueOf(points: Int?, puzzle: Puzzle) = valueOf(points, puzzle.levels, puzzle.rankingType, puzzle.stars)

        /**
         * Checks the highest threshold first so the best star reached wins, e.g. limits [100, 200,
         * 300] and 250 points give stars[1]. A start with no points gives None, and no start gives
         * null. stars needs an entry at each index checked.
         */
        fun valueOf(points: Int?, topPointsLimits: List<Int>, rankingType: RankingType, stars: List<DailyPuzzleStar>, starts: Int = 0): DailyPuzzleStar? {
            return topPointsLimits.size.let { size ->
                when (rankingType) {
                    RankingType.HighscoreMin -> when {
                        points == null && starts > 0 -> None
                        points == null -> null
                        size > 2 && points <= topPointsLimits[2] -> stars[2]
                        size > 1 && points <= topPointsLimits[1] -> stars[1]
                        points <= topPointsLimits[0] -> stars[0]
                        else -> None
                    }
                    else -> when {
                        points == null && starts > 0 -> None
                        points == null -> null
                        size > 2 && points >= topPointsLimits[2] -> stars[2]
                        size > 1 && points >= topPointsLimits[1] -> stars[1]
                        points >= topPointsLimits[0] -> stars[0]
                        else -> None
                    }
                }
            }
        }

        fun pointsNextStar(points: Int?, puzzle: Puzzle): Int? {
            // Returns the gap to the next threshold, or null once the last is reached, e.g. levels
            // [100, 200, 300] and 150 points give 50, while HighscoreMin levels [300, 200, 100]
            // and 250 points give -50.
            return points?.let {
                puzzle.levels.size.let { size ->
                    when (puzzle.rankingType) {
                        RankingType.HighscoreMin -> when {
                            it <= puzzle.levels.last() -> null
                            size > 2 && it <= puzzle.levels[1] -> puzzle.levels[2] - it
                            size > 1 && it <= puzzle.levels[0] -> puzzle.levels[1] - it
                            else -> puzzle.levels[0] - it
                        }

                        else -> when {
                            it >= puzzle.levels.last() -> null
                            size > 2 && it >= puzzle.levels[1] -> puzzle.levels[2] - it
                            size > 1 && it >= puzzle.levels[0] -> puzzle.levels[1] - it
                            else -> puzzle.levels[0] - it
                        }
                    }
                }
            }
        }

        /**
         * Inverse of trophy(); trophies that are not puzzle trophies give null.
         */
        fun starByTrophy(trophy: Trophy): DailyPuzzleStar? {
            return when (trophy) {
                Trophy.RubyPuzzle -> Ruby
                Trophy.GoldPuzzle -> Gold
                Trophy.SilverPuzzle -> Silver
                Trophy.BluePuzzle -> Blue
                else -> null
            }
        }
    }
}

/**
 * Only the four puzzle-piece assets map to stars; any other asset gives null.
 */
fun Asset.asDailyPuzzleStar(): DailyPuzzleStar? {
    return if (this == Asset.PuzzlePieceBlue) DailyPuzzleStar.Blue else if (this == Asset.PuzzlePieceSilver) DailyPuzzleStar.Silver else if (this == Asset.PuzzlePieceGold) DailyPuzzleStar.Gold else if (this == Asset.PuzzlePieceRuby) DailyPuzzleStar.Ruby else null
}
