/*
 * Models a game package's achievement data as read from JSON: per-language blocks of named text
 * entries, plus the achievement descriptions and a progress description. Lookups resolve an
 * achievement by its exact name. localization first picks one language block for a locale and then
 * searches it, while description searches the description list directly. The start date and count
 * default to null when absent.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonClass
import java.util.Date
import java.util.Locale

@JsonClass(generateAdapter = true)
data class GamePackageAchievements(
    val localizations: List<Localizations>?,
    val achievements: List<AchievementDescription>?,
    val progress: ProgressDescription?,
    val achievementStartDate: Date? = null,
    val achievementCount: Int? = null
) {
    @JsonClass(generateAdapter = true)
    data class Localizations(
        val language: String,
        val achievements: List<Entry>?
    ) {
        @JsonClass(generateAdapter = true)
        data class Entry(
            val name: String,
            val titles: List<String>,
            val rewards: List<String>? = null,
            val explanation: String? = null,
            val items: List<String>? = null
        )
    }

    /**
     * Returns at once the first block whose language matches the locale and has entries. Failing
     * that, it falls back to a qualifying "en" block, then to the first block with entries, and
     * otherwise returns null.
     */
    private fun localizations(locale: Locale): Localizations? {
        var localization: Localizations? = null

        // With locale "de" and blocks [fr, en, de], the de block is returned. With locale "es",
        // the en block is returned instead. If several "en" blocks qualify and none matches, the
        // last one seen wins.
        localizations?.forEach { map ->
            if ("en" == map.language && map.achievements != null) {
                localization = map
            }
            if (locale.language == map.language && map.achievements != null) {
                return map
            }
        }
        return localization ?: localizations?.firstOrNull { it.achievements != null }
    }

    /**
     * Returns null when no block qualifies or when no entry has that exact name. If there are
     * duplicate names, the first one wins.
     */
    fun localization(name: String, locale: Locale): Localizations.Entry? =
        localizations(locale)?.achievements?.firstOrNull { name == it.name }

    fun description(name: String): AchievementDescription? =
        achievements?.firstOrNull { name == it.name }
}
