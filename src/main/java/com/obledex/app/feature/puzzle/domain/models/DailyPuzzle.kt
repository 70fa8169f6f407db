package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.math.floor
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.price
import kotlin.time.Duration.Companion.hours

@JsonClass(generateAdapter = true)
data class DailyPuzzle(
    override val puzzleId: String,
    override val type: PuzzleType,
    override val startDate: ZonedDateTime,
    override val endDate: ZonedDateTime,
    override val gameId: String,
    override val participantCount: Int = 0,
    override val localizations: Map<String, PuzzleLocalization> = emptyMap(),
    override val rankingType: RankingType = RankingType.Tournament,
    override val levels: List<Int>,
    override val levelRewards: List<Map<Asset, Long>>,
    override val retryPrice: Map<Asset, Long> = emptyAssets,
    override val lateRetryPrice: Map<Asset, Long> = emptyAssets,
    override val pointsUnit: PointsUnit = PointsUnit.Points,
    override val league: DailyPuzzleLeague? = null,
    override val runCount: Int = 0,
    override val runType: PuzzleRunType? = null,
    override val tournamentId: String? = null,
    val previousPuzzleId: String? = null,
    val isEvent: Boolean = false
) : Puzzle() {
    /**
     * withZoneSameLocal keeps the wall-clock start time and moves it into the device zone, so day
     * counts below follow local midnight offsets rather than the source zone.
     */
    @Json(ignore = true)
    override val localStartDate = startDate.withZoneSameLocal(ZoneId.systemDefault())!!

    @Json(ignore = true)
    override val localEndDate = endDate.withZoneSameLocal(ZoneId.systemDefault())!!

    // Jewel amount per trophy, taken from the level rewards that contain jewels
    @Json(ignore = true)
    val jewelsReward = levelRewards
        .mapNotNull { assets ->
            val jewels = assets[Asset.Jewel] ?: return@mapNotNull null
            // Reward maps without jewels or without a matching trophy are dropped, and if two maps
            // give the same trophy, toMap keeps the later one.
            val trophy = Trophy.valueOfAssets(assets) ?: return@mapNotNull null
            trophy to jewels.toInt()
        }
        .toMap()

    /**
     * If the star is not in stars, indexOf gives -1, and getOrNull turns that or a short levels
     * list into 0.
     */
    fun topPointsLimit(star: DailyPuzzleStar): Int {
        return levels.getOrNull(stars.indexOf(star)) ?: 0
    }

    /**
     * Counts whole elapsed days from the local start and adds one, so 36 hours in gives
     * floor(1.5)+1 = 2, and 12 hours before the start gives floor(-0.5)+1 = 0.
     */
    fun displayDay(now: ZonedDateTime): Int {
        return floor(
            (now.epochMillis - localStartDate.epochMillis).milliseconds / 1.days
        ).toInt() + 1
    }

    /**
     * Same floored day count as displayDay but zero-based, and null outside the run range: with
     * runCount 3, 50 hours gives 2 and 80 hours gives null.
     */
    fun runIndex(now: ZonedDateTime): Int? {
        val index = floor(
            (now.epochMillis - localStartDate.epochMillis).milliseconds / 1.days
        ).toInt()
        return takeIf { index in 0 until runCount }?.run { index }
    }

    /**
     * Uses the difference in epochDay rather than elapsed time, so the index can differ from
     * runIndex; a negative or missing index yields 0 starts.
     */
    internal fun currentRunStartCount(now: ZonedDateTime, progress: PuzzleProgress?): Int {
        progress ?: return 0

        val runIndex = (now.epochDay - localStartDate.epochDay).toInt()

        return progress.startsPerRun.getOrNull(runIndex) ?: 0
    }
}

/**
 * Delegates to the overload below using the current EloClock time.
 */
fun DailyPuzzle.price(progress: PuzzleProgress?, runIndex: Int): AssetPrice? = price(progress, runIndex, EloClock.now())

    fun DailyPuzzle.price(progress: PuzzleProgress?, runIndex: Int, now: ZonedDateTime): AssetPrice? {
        // Missing progress or a run beyond the recorded list counts as zero starts.
        val matchStartCount = progress?.startsPerRun?.getOrNull(runIndex) ?: 0
        return price(runIndex, matchStartCount, now)
    }

    fun DailyPuzzle.price(runIndex: Int, matchStartCount: Int, now: ZonedDateTime = EloClock.now()): AssetPrice? {
        // Duration division yields a Double, and toInt truncates toward zero, so 30 hours in gives
        // 1 and 12 hours before the start gives 0.
        val dailyPuzzleRunIndex = ((now.epochMillis - this.localStartDate.epochMillis).milliseconds / 24.hours).toInt()
        // Branches are checked in order, so a past run always takes the late price even if already
        // started, and a later run that has starts falls through to retryPrice.
        return if (runIndex < dailyPuzzleRunIndex) {
            // Retroactive puzzles
            this.lateRetryPrice.price()
        } else if (runIndex > dailyPuzzleRunIndex && matchStartCount == 0) {
            // Upcoming puzzle not started yet
            AssetPrice(Asset.EloPlus, 1)
        } else if (matchStartCount >= 1) {
            // Already started puzzles
            this.retryPrice.price()
        } else {
            // Reached only for the current run with no starts yet, which carries no price.
            return null
        }
    }

    fun DailyPuzzle.hasPlayedToday(now: ZonedDateTime, progress: PuzzleProgress?): Boolean {
        // Once the local end has passed, the puzzle counts as played regardless of progress.
        return if (now >= this.localEndDate) {
            true
        } else {
            // Outside the run range, or without progress, the start count falls back to 0, giving
            // false.
            val matchStartCount = progress?.startsPerRun?.let {
                runIndex(now)?.let { runIndex -> it.getOrNull(runIndex) }
            } ?: 0
            return matchStartCount > 0
        }
    }


    /**
     * Requires both a premium user and the DailyPlus run type.
     */
    fun DailyPuzzle.canPlayTomorrow(user: User): Boolean {
        return user.premium && this.runType == PuzzleRunType.DailyPlus
    }
