/*
 * Describes a game package's metadata as parsed from JSON through Moshi-generated adapters, with
 * defaults filling in keys the JSON leaves out. The nested types hold per-language texts and team
 * credits. Two extension functions pick one Localization for a language and take an English entry
 * when no entry matches.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.squareup.moshi.JsonClass
import java.util.Date
import com.obledex.app.core.business.gamepackage.GamePackage

/**
 * Fields that are non-null and have a default never end up null: a JSON without player counts, for
 * example, gives a two-player game with nativeSize 720.
 */
@JsonClass(generateAdapter = true)
data class GameJson(
    val id: String = "",
    val version: String = "1.0.0",
    val minPlayerCount: Int = 2,
    val maxPlayerCount: Int = 2,
    val textColor: String = "",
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
    val nativeSize: Int = 720,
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
    val keywords: List<String>? = null,
    val achievements: List<AchievementDescription>? = null,
    val progress: ProgressDescription? = null,
    val achievementStartDate: Date? = null,
    val achievementCount: Int? = null
) {
    /**
     * language has no default, so a localization object without it fails to parse, while every
     * other text is optional.
     */
    @JsonClass(generateAdapter = true)
    data class Localization(
        val language: String,
        val name: String? = null,
        val description: String? = null,
        val teasertext: String? = null,
        val desktop: String? = null,
        val exceptionalWinnerSlogans: List<String>? = null,
        val winnerSlogans: List<String>? = null,
        val loserSlogans: List<String>? = null,
        val explainVideo: String? = null,
        val achievements: List<GamePackageAchievements.Localization>?
    )

    /**
     * A member listed without roles gets an empty list, not null.
     */
    @JsonClass(generateAdapter = true)
    data class TeamMember(
        val name: String,
        val roles: List<String> = emptyList()
    )
}

/**
 * Extension to get the localization for a given language.
 * Falls back to "en" if the specified language is not found.
 */
internal fun GameJson.localization(language: String): GameJson.Localization? {
    // In one pass, an entry whose language matches always replaces the result, while an "en" entry
    // is taken only while nothing is chosen yet. For [de, en, fr], asking for "fr" gives fr and
    // asking for "es" gives en. An empty list, or no match and no "en", gives null, and among
    // duplicate matches the last one wins.
    return localizations
        .fold(null as GameJson.Localization?) { r: GameJson.Localization?, it: GameJson.Localization ->
            if ((it.language == "en" && r == null) || it.language == language) it else r
        }
}

/**
 * Extension to get the localization based on the GamePackage language.
 * Falls back to "en" if the game package language is not found.
 */
internal fun GameJson.localization(gamePackage: GamePackage): GameJson.Localization? {
    // Follows the same selection, but compares each entry against gamePackage.language.
    return localizations
        .fold(null as GameJson.Localization?) { r: GameJson.Localization?, it: GameJson.Localization ->
            if ((it.language == "en" && r == null) || it.language == gamePackage.language) it else r
        }
}
