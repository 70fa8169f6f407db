/*
 * Defines the common shape of a puzzle: identifiers, scoring settings, start and end dates, star
 * thresholds, rewards, retry prices and localized texts. Concrete puzzle classes supply these
 * values, and the derived values below are computed from the local dates and cached lazily on
 * first read.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import kotlin.math.round
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.threeten.bp.ZonedDateTime

abstract class Puzzle {
    abstract val puzzleId: String
    abstract val tournamentId: String?
    abstract val gameId: String
    abstract val pointsUnit: PointsUnit
    abstract val rankingType: RankingType
    abstract val startDate: ZonedDateTime
    abstract val endDate: ZonedDateTime
    abstract val localStartDate: ZonedDateTime
    abstract val localEndDate: ZonedDateTime
    abstract val levels: List<Int>
    abstract val levelRewards: List<Map<Asset, Long>>
    abstract val retryPrice: Map<Asset, Long>
    abstract val runCount: Int
    abstract val runType: PuzzleRunType?
    abstract val participantCount: Int
    abstract val type: PuzzleType
    abstract val localizations: Map<String, PuzzleLocalization>
    abstract val lateRetryPrice: Map<Asset, Long>
    abstract val league: DailyPuzzleLeague?

    fun localization(language: String): PuzzleLocalization? = localizations[language]

    /**
     * The comparison is inclusive, so the end instant itself already counts as finished.
     */
    fun isFinished(now: ZonedDateTime) = now >= localEndDate

    /**
     * Rounded to whole seconds, so a span of 1,700 ms becomes 1.7 s and then 2 s.
     */
    val duration: Duration by lazy {
        (localEndDate.epochMillis - localStartDate.epochMillis)
            .let { it/1000.0 }
            .let { round(it) }.toDuration(DurationUnit.SECONDS)
    }

    /**
     * Both the start day and the end day are counted, so a puzzle that starts and ends on the same
     * day gives 1.
     */
    val durationInDays: Int by lazy {
        (localEndDate.epochDay - localStartDate.epochDay + 1)
            .toInt()
    }

    val languages: Set<String> get() = localizations.keys

    val stars: List<DailyPuzzleStar> by lazy { DailyPuzzleStar.stars(this) }
}
