/*
 * Describes a game package's JSON as Moshi data classes with generated adapters, where the game
 * record nests per-language localizations and an optional team list. When keys are absent,
 * decoding falls back to nullable or defaulted fields.
 */
package com.obledex.app.core.business.gamepackage.api

import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Properties without a default (id, version, minPlayerCount, maxPlayerCount, textColor,
 * nativeSize) must appear in the JSON, or the generated adapter throws. Absent lists become empty
 * and other absent values become null. The three Date fields need a Date adapter registered on the
 * Moshi instance.
 */
@JsonClass(generateAdapter = true)
data class GameJson(
    val id: String,
    val version: String,
    val minPlayerCount: Int,
    val maxPlayerCount: Int,
    val textColor: String,
    val backgroundColor: String? = null,
    val secondaryBackgroundColor: String? = null,
    val playerNeutralColor: String? = null,
    val journeyColor: String? = null,
    val journeyHighlightColor: String? = null,
    val botName: String? = null,
    val tags: List<GameCategory> = emptyList(),
    val contentLanguages: List<String> = emptyList(),
    val localizations: List<Localization> = emptyList(),
    val aiLevels: List<Int>? = null,
    val nativeSize: Int,
    val cooperative: Boolean? = null,
    val alwaysSwipeWhenInactive: Boolean? = null,
    val team: List<TeamMember>? = null,
    val startDate: Date? = null,
    val previewDate: Date? = null,
    val endDate: Date? = null,
    val scoring: String? = null,
    val highscore: String? = null,
    val ranking: String? = null,
    val seriesRanking: SeriesRankingType? = null,
    val autoRevenge: Boolean? = null,
    val keywords: List<String>? = null) {

    /**
     * Each entry covers one language, and only language and name are required. The three slogan
     * lists stay null rather than empty when missing.
     */
    @JsonClass(generateAdapter = true)
    data class Localization(
        val language: String,
        val name: String,
        val description: String? = null,
        val teasertext: String? = null,
        val desktop: String? = null,

        val exceptionalWinnerSlogans: List<String>? = null,
        val winnerSlogans: List<String>? = null,
        val loserSlogans: List<String>? = null,

        val explainVideo: String? = null,
    )

    /**
     * A missing roles key yields an empty list, but name is required.
     */
    @JsonClass(generateAdapter = true)
    data class TeamMember(
        val name: String,
        val roles: List<String> = emptyList())

}
