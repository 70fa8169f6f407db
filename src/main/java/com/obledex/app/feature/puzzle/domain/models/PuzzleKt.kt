/*
 * Extension functions that compute a puzzle's prices, the number of runs below the first star
 * threshold, and the earned trophy. Pricing dispatches on the concrete puzzle class and returns
 * null for any other class. The trophy is found by counting the runs that reached each star level.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.domain.models.price

fun Puzzle.price(progress: PuzzleProgress?, runIndex: Int): AssetPrice? = when (this) {
    is DailyPuzzle -> price(progress, runIndex)
    is OnboardingPuzzle -> price(progress, runIndex)
    else -> null
}

fun Puzzle.price(runIndex: Int, matchStartCount: Int): AssetPrice? = when (this) {
    is DailyPuzzle -> price(runIndex, matchStartCount)
    is OnboardingPuzzle -> price(runIndex, matchStartCount)
    else -> null
}

fun Puzzle.retryPrice() = retryPrice.price()

fun Puzzle.missingStars(progress: PuzzleProgress?): Int {
    val starsProgress = progress
        ?.pointsPerRun
        ?.count { points ->
            when (rankingType) {
                // Lower is better for HighscoreMin, so a run counts when its points are at or
                // below levels[0]; null points never count.
                RankingType.HighscoreMin -> points != null && points <= levels[0]
                else -> points != null && points >= levels[0]
            }
        } ?: 0
    // With null progress no run counts, so all runCount stars are missing.
    return runCount - starsProgress
}

fun Puzzle.trophy(progress: PuzzleProgress?): Trophy? {
    progress ?: return null

    // return null if not finished
    if (progress.pointsPerRun.size < runCount) return null

    val orderedStars = DailyPuzzleStar.values().sortedBy { it.ordinal }
    val progressPerStar = buildMap<DailyPuzzleStar, Int> {
        for (points in progress.pointsPerRun) {
            val star = DailyPuzzleStar.valueOf(
                    points, levels, rankingType, stars) ?: continue
            if (star == DailyPuzzleStar.None) continue

            // A run credits its own star and every star with a lower ordinal. The highest star
            // reached by every run therefore ends with a count of at least runCount.
            for (prevStar in orderedStars) {
                if (prevStar.ordinal > star.ordinal) break

                put(prevStar, (get(prevStar) ?: 0) + 1)
            }
        }
    }
    return orderedStars.asReversed().firstOrNull { star ->
        progressPerStar[star]?.let { it >= runCount } == true
    }?.trophy()
}
