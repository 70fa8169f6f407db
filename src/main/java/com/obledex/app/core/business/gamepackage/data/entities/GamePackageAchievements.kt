/*
 * Holds a game package's achievement data for Moshi parsing, with per-achievement texts and
 * descriptions kept in maps keyed by achievement name.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class GamePackageAchievements(
    val language: String,
    val localizations: Map<String, Localization>,
    val descriptions: Map<String, AchievementDescription>,
    val progress: ProgressDescription?,
    val achievementStartDate: Date? = null,
    val achievementCount: Int? = null,
) {

    /**
     * Returns null for any name that has no entry in the map; the same holds for description.
     */
    fun localization(name: String): Localization? {
        return localizations[name]
    }

    fun description(name: String): AchievementDescription? {
        return descriptions[name]
    }

    /**
     * Only name and titles are required, and the other fields default to null when absent.
     */
    @JsonClass(generateAdapter = true)
    data class Localization(
        val name: String,
        val titles: List<String>,
        val rewards: List<String>? = null,
        val explanation: String? = null,
        val items: List<String>? = null,
    )
}
