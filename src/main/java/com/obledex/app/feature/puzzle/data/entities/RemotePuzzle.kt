/*
 * Holds one puzzle as parsed from JSON by a Moshi-generated adapter. Absent optional keys take the
 * defaults below: Tournament ranking, "Points" units, empty lists and asset maps, zero counts,
 * "undefined" run type and null ids.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.business.ranking.RankingType
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

/**
 * The generated adapter uses the Kotlin default for any absent key, while a missing puzzleId,
 * type, startDate, endDate or gameId fails the parse.
 */
@JsonClass(generateAdapter = true)
data class RemotePuzzle(
    val puzzleId: String,
    val type: String,
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime,
    val localizations: Map<String, RemotePuzzleLocalization>? = null,
    val gameId: String,
    val rankingType: RankingType = RankingType.Tournament,
    val pointsUnit: String = "Points",
    val levels: List<Int> = listOf(),
    val levelRewards: List<Map<Asset, Long>> = listOf(),
    val retryPrice: Map<Asset, Long> = emptyAssets,
    val lateRetryPrice: Map<Asset, Long> = emptyAssets,
    val league: String? = null,
    val runCount: Int = 0,
    val runType: String = "undefined",
    val participantCount: Int = 0,
    val previousPuzzleId: String? = null,
    val tournamentId: String? = null
)
