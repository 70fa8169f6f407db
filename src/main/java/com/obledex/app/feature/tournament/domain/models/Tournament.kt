package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.threeten.bp.ZonedDateTime

sealed class Tournament {
    abstract val tournamentId: String
    abstract val startDate: ZonedDateTime
    abstract val endDate: ZonedDateTime
    abstract val gameId: String
    abstract val region: Region?
    abstract val language: String?
    abstract val entrancePrice: Map<Asset, Long>
    abstract val participantCount: Int
    abstract val participantUserIds: List<String>
    abstract val finished: Boolean
    abstract val winPoints: Int
    abstract val tiePoints: Int
    abstract val losePoints: Int
    abstract val localizations: Map<String, Localization>?
    abstract val playerCount: Int
    abstract val scheduleConfig: ScheduleConfig?
    abstract val matchStartsPerRun: Int?
    abstract val rankingType: RankingType
    abstract val actorJoined: Boolean

    data class Localization(
        val promotion: String? = null,
        val description: String? = null
    )

    data class ScheduleConfig(
        val startTime: Long?,
        val endTime: Long?,
    )

    fun localization(language: String): Localization? {
        return localizations?.get(language)
    }

    fun tournamentDay(now: ZonedDateTime): Int {
        val tournamentDuration = (now.epochMillis - startDate.epochMillis)
            .toDuration(DurationUnit.MILLISECONDS)
        // Floors whole elapsed days since startDate, so 36 hours in gives 1 and one hour before
        // the start gives -1.
        return floor(tournamentDuration / 1.toDuration(DurationUnit.DAYS)).toInt()
    }

    data class Regular(
        override val tournamentId: String,
        override val startDate: ZonedDateTime,
        override val endDate: ZonedDateTime,
        override val gameId: String,
        override val region: Region? = null,
        override val language: String? = null,
        override val entrancePrice: Map<Asset, Long> = emptyAssets,
        override val participantCount: Int = 0,
        override val participantUserIds: List<String> = emptyList(),
        override val finished: Boolean = false,
        override val winPoints: Int = 0,
        override val tiePoints: Int = 0,
        override val losePoints: Int = 0,
        override val localizations: Map<String, Localization>? = emptyMap(),
        override val playerCount: Int = 0,
        override val scheduleConfig: ScheduleConfig? = null,
        override val matchStartsPerRun: Int? = null,
        override val rankingType: RankingType = RankingType.Tournament,
        override val actorJoined: Boolean = false,

        val minPoints: Int = 0,
        val buyInPrice: Map<Asset, Long> = emptyAssets,
        val onFirePrice: Map<Asset, Long> = emptyAssets,
        val rewardFirst: Map<Asset, Long> = emptyAssets,
        val rewardSecond: Map<Asset, Long> = emptyAssets,
        val rewardThird: Map<Asset, Long> = emptyAssets,
        val rewardTop10Percent: Map<Asset, Long> = emptyAssets,
        val topPointsLimit: Int? = null
    ) : Tournament() {
        /**
         * An asset map without a jewel entry gives 0.
         */
        val jewelRewardFirst: Int get() = rewardFirst[Asset.Jewel]?.toInt() ?: 0
        val jewelRewardSecond: Int get() = rewardSecond[Asset.Jewel]?.toInt() ?: 0
        val jewelRewardThird: Int get() = rewardThird[Asset.Jewel]?.toInt() ?: 0
        val jewelRewardTop10Percent: Int get() = rewardTop10Percent[Asset.Jewel]?.toInt() ?: 0
    }

    fun hasJoined(userId: String): Boolean = participantUserIds.any { it == userId }
    /**
     * Computed once per instance on first access and then reused.
     */
    val schedules: List<Pair<ZonedDateTime, ZonedDateTime>> by lazy { tournamentSchedules(this) }

    fun isScheduleStarted(now: ZonedDateTime = EloClock.now()): Boolean = currentScheduleIndex(this, now) != null

    val dailySchedule: Pair<ZonedDateTime, ZonedDateTime>? by lazy {
        // Set only when the tournament spans more than one calendar day; a single-day tournament
        // has none.
        schedules.firstOrNull()?.takeIf { durationInDays > 1 }
    }

    val duration: Duration by lazy {
        // Rounded to whole seconds, so 1400 ms gives 1 second.
        round((endDate.epochMillis - startDate.epochMillis) / 1000.0).toDuration(DurationUnit.SECONDS)
    }

    /**
     * Counts calendar days inclusively: start and end on the same epoch day give 1, and days 10 to
     * 12 give 3.
     */
    val durationInDays: Int by lazy { (endDate.epochDay - startDate.epochDay + 1).toInt() }

    val topTenPercent: Int
        get() = max((participantCount * 0.10f).roundToInt(), 4)

    /**
     * Only Regular tournaments ever report a top-ten entry.
     */
    fun enteredTopTen(rank: Int): Boolean = this is Regular && rank <= topTenPercent

    fun currentRunStartCount(
        now: ZonedDateTime,
        progress: TournamentProgress?,
    ): Int {
        if (!actorJoined) return 0
        // Gives 0 when no schedule is running now, when progress is null, or when the run index is
        // past the recorded counts.
        return progress?.matchStartCount?.getOrNull(currentScheduleIndex(this, now) ?: return 0) ?: 0
    }

    fun maxStartsPerRunReached(
        now: ZonedDateTime,
        progress: TournamentProgress?,
    ): Boolean {
        // A null limit means starts per run are unlimited.
        val maxStartsPerRun = matchStartsPerRun ?: return false
        val matchStartsInThisRun = currentRunStartCount(now, progress)
        return matchStartsInThisRun >= maxStartsPerRun
    }

    /**
     * The end instant itself already counts as finished.
     */
    fun isFinished(now: ZonedDateTime) = this.finished || now >= endDate
}
