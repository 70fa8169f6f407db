/*
 * Works out which league trophy a player could still reach in a daily puzzle. valueOf counts the
 * star earned on each run and picks the leading star. It returns null when there is no progress,
 * no league or no star, or when the star already gives the top trophy.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.tournament.domain.models.Trophy

data class NextTrophy(
    val starCount: Int,
    val star: DailyPuzzleStar,
    val trophy: Trophy,
    val jewelsReward: Int? = null,
    val nextLeague: DailyPuzzleLeague? = null,
) {

    companion object {
        fun valueOf(
            puzzle: Puzzle,
            progress: PuzzleProgress?,
        ): NextTrophy? {

            if (progress == null) {
                return null
            }

            if (puzzle !is DailyPuzzle) {
                return null
            }

            val league = puzzle.league ?: return null

            // Number of runs per earned star
            val stars = (0..<puzzle.runCount)
                .map { DailyPuzzleStar.valueOf(it, puzzle, progress) }
                .groupBy { it }
                .mapValues { (_, it) -> it.size }

            // The map is empty only when runCount is zero or negative.
            if (stars.isEmpty()) {
                return null
            }

            // When every run earned the same star, that star is paired with the full run count.
            // For example, three runs all at one star give a count of 3.
            val (star, starCount) = if (stars.size == 1 && stars.values.first() == puzzle.runCount) {
                stars.keys.first() to puzzle.runCount
            } else {
                // Otherwise the star with the highest ordinal wins, together with its run count. A
                // null star ranks lowest at -1.
                stars.maxBy { it.key?.ordinal ?: -1 }.toPair()
            }

            if (star == null) {
                return null
            }

            val trophy = league.topTrophy()

            // Once the star already maps to the league's top trophy, there is nothing left to
            // reach.
            if (star.trophy() == trophy) {
                return null
            }

            return NextTrophy(
                starCount = starCount,
                star = star,
                trophy = trophy,
                jewelsReward = puzzle.jewelsReward[trophy],
                nextLeague = puzzle.league?.next(trophy),
            )
        }
    }
}
