/*
 * Works out which trophy a daily puzzle's progress is heading toward. valueOf grades each run with
 * a star, chooses one star and a count to show, and returns the league's top trophy with its jewel
 * reward and the next league. It returns null when no such target applies.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.feature.tournament.domain.models.Trophy

data class NextTrophy(
    val starCount: Int,
    val star: DailyPuzzleStar,
    val trophy: Trophy,
    val jewelsReward: Int? = null,
    val nextLeague: DailyPuzzleLeague? = null
) {
    companion object {
        fun valueOf(puzzle: Puzzle, progress: PuzzleProgress?): NextTrophy? {
            if (progress == null) return null

            val dailyPuzzle = puzzle as? DailyPuzzle ?: return null
            val league = dailyPuzzle.league ?: return null

            // Each run index from 0 to runCount-1 gets one star; a runCount of 0 gives an empty
            // list, and the isEmpty check below catches that.
            val stars = (0 until dailyPuzzle.runCount).map { round ->
                DailyPuzzleStar.valueOf(round, puzzle, progress)
            }

            // Counts how often each star occurs; for example, [A, A, B] becomes {A=2, B=1}, and a
            // null star is counted as its own key.
            val presentStars = stars
                .groupBy { it }
                .mapValues { it.value.size }

            if (presentStars.isEmpty()) return null

            // All runs earned the same star: count them all; otherwise take the best star reached
            val (star, starCount) = if (presentStars.size == 1 && presentStars.values.first() == dailyPuzzle.runCount)
                presentStars.keys.first() to dailyPuzzle.runCount
            else
                presentStars.maxBy { it.key?.ordinal ?: -1 }.toPair()
            // This is reached only when every run gave a null star.
            if (star == null) return null

            val topTrophy = league.topTrophy()
            // If the chosen star already earns the top trophy, there is nothing left to aim for.
            if (star.trophy() == topTrophy) return null

            return NextTrophy(
                starCount = starCount,
                star = star,
                trophy = topTrophy,
                jewelsReward = dailyPuzzle.jewelsReward[topTrophy],
                nextLeague = dailyPuzzle.league?.next(topTrophy)
            )
        }
    }
}
