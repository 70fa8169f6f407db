package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.feature.tournament.domain.models.price

/**
 * Parameters with defaults may be absent from the JSON.
 */
@JsonClass(generateAdapter = true)
data class OnboardingPuzzle(
    override val puzzleId: String,
    override val type: PuzzleType,
    override val startDate: ZonedDateTime,
    override val endDate: ZonedDateTime,
    override val gameId: String,
    override val participantCount: Int = 0,
    override val localizations: Map<String, PuzzleLocalization> = mapOf(),
    override val rankingType: RankingType = RankingType.Tournament,
    override val levels: List<Int>,
    override val levelRewards: List<Map<Asset, Long>>,
    override val retryPrice: Map<Asset, Long> = emptyAssets,
    override val lateRetryPrice: Map<Asset, Long> = emptyAssets,
    override val pointsUnit: PointsUnit = PointsUnit.Points,
    override val runCount: Int = 0,
    override val runType: PuzzleRunType? = null,
    override val tournamentId: String? = null
) : Puzzle() {

    /**
     * Starts null and only this class can assign it.
     */
    override var league: DailyPuzzleLeague? = null
        private set

    /**
     * Keeps the wall-clock time but swaps the zone, so the instant moves: 09:00 UTC becomes 09:00
     * device time, not its local equivalent.
     */
    override val localStartDate =
        this.startDate.withZoneSameLocal(ZoneId.systemDefault())

    /**
     * Shifted the same way as the start, so the window keeps its length.
     */
    override val localEndDate =
        this.endDate.withZoneSameLocal(ZoneId.systemDefault())
}

/**
 * Returns the current run index, counted as the
 * number of runs that have a blue star.
 */
fun OnboardingPuzzle.currentRunIndex(progress: PuzzleProgress?): Int {
    // Without progress the puzzle is at its first run.
    if (progress == null) {
        return 0
    }

    // Only runs 0 until runCount are checked. For example, with runCount 3 and stars Blue, Blue,
    // none, the result is 2. runCount 0 yields 0.
    return (0 until runCount)
        .count { runIndex ->
            DailyPuzzleStar.valueOf(runIndex, this, progress) == DailyPuzzleStar.Blue
        }
}

/**
 * Tells if the target was reached in every run.
 */
fun OnboardingPuzzle.isCompleted(progress: PuzzleProgress?): Boolean {
    // Without progress nothing counts as completed.
    if (progress == null) return false

    // Only levels[0] is the target, so an empty levels list throws here. A null entry in
    // pointsPerRun counts as 0 points, but never reaches a HighscoreMin target. Completion needs
    // exactly runCount matching entries.
    return when (rankingType) {
        // For HighscoreMin lower is better, so a run reaches the target at or below levels[0].
        RankingType.HighscoreMin -> progress
            .pointsPerRun
            .count { points ->
                points != null && points <= levels[0]
            } == runCount

        else -> progress
            .pointsPerRun
            .count { points ->
                (points ?: 0) >= levels[0]
            } == runCount
    }
}

/**
 * Returns the retry price of the given
 * [OnboardingPuzzle] for the given run,
 * based on how often it was started.
 */
fun OnboardingPuzzle.price(
    progress: PuzzleProgress?,
    runIndex: Int,
): AssetPrice? {
    // Missing progress, or a runIndex beyond startsPerRun, counts as 0 starts, which gives a null
    // price.
    val startCount = progress?.startsPerRun?.getOrNull(runIndex) ?: 0
    return price(runIndex, startCount)
}

/**
 * Returns the retry price of the given
 * [OnboardingPuzzle] once the run was started
 * at least once, otherwise null.
 */
fun OnboardingPuzzle.price(
    runIndex: Int,
    matchStartCount: Int,
): AssetPrice? {
    // The first start is free. From one prior start on, retryPrice applies: a start count of 0
    // gives null, and 1 or more gives retryPrice.price(). lateRetryPrice is not used here.
    if (matchStartCount >= 1) {
        return retryPrice.price()
    }

    return null
}
