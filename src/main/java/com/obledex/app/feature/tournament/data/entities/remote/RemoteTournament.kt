/*
 * Holds one tournament's data as decoded from JSON by a Moshi adapter that Moshi generates for it.
 * This covers its dates, game, prices, per-result scoring, rewards, localized texts and schedule.
 * Any property missing from the JSON takes its Kotlin default. Most price and reward maps then
 * become null, while the two top-reward maps become emptyAssets.
 */
package com.obledex.app.feature.tournament.data.entities.remote

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

/**
 * The generated adapter requires tournamentId, startDate, endDate and gameId. If any of them is
 * missing or null, decoding fails with a JsonDataException. ZonedDateTime, Region, Asset and
 * RankingType each need an adapter that this Moshi instance can resolve.
 */
@JsonClass(generateAdapter = true)
data class RemoteTournament(
    val tournamentId: String,
    val type: String? = null,
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime,
    val gameId: String,
    val region: Region? = null,
    val language: String? = null,
    val entrancePrice: Map<Asset, Long>? = null,
    val buyInPrice: Map<Asset, Long>? = null,
    val onFirePrice: Map<Asset, Long>? = null,
    val participantCount: Int = 0,
    val participantUserIds: List<String> = emptyList(),
    val minPoints: Int = 300,
    val finished: Boolean = false,
    /** Points awarded per match result. */
    val winPoints: Int = 100,
    val tiePoints: Int = 60,
    val losePoints: Int = 20,
    val rewardFirst: Map<Asset, Long>? = null,
    val rewardSecond: Map<Asset, Long>? = null,
    val rewardThird: Map<Asset, Long>? = null,
    val rewardTop10Percent: Map<Asset, Long> = emptyAssets,
    val rewardTopPoints: Map<Asset, Long> = emptyAssets,
    val puzzleGoldReward: Map<Asset, Long>? = null,
    val puzzleSilverReward: Map<Asset, Long>? = null,
    val puzzleBlueReward: Map<Asset, Long>? = null,
    val dailyRetryPrice: Map<Asset, Long>? = null,
    val dailyLateRetryPrice: Map<Asset, Long>? = null,
    val topPointsLimit: Int? = null,
    val topPointsLimits: List<Int>? = null,
    val localizations: Map<String, Localization>? = null,
    val playerCount: Int = 2,
    val scheduleConfig: ScheduleConfig? = null,
    val matchStartsPerRun: Int? = null,
    val rankingType: RankingType = RankingType.Tournament,
    val pointsUnit: String? = null,
    val runCount: Int? = null,
) {
    // Both texts are optional, and localizations maps each String key to one of these.
    @JsonClass(generateAdapter = true)
    data class Localization(
        val promotion: String? = null,
        val description: String? = null,
    )

    // Neither field has a default, but both are nullable, so the generated adapter reads an absent
    // field as null.
    @JsonClass(generateAdapter = true)
    data class ScheduleConfig(
        val startTime: Long?,
        val endTime: Long?,
    )
}
