/*
 * Models a game package's JSON manifest and picks the screenshot or video entries for a locale's
 * language, falling back to the "en" entries.
 */
package com.obledex.app.core.business.gamepackage.api

import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class PackageJson(
    val id: String,
    val version: String,
    val files: List<String>,
    val screenshots: Map<String, List<String>> = mapOf(),
    val videos: Map<String, List<(String)>> = mapOf(),
    val gamebox: Boolean = false,
) {

    /**
     * Also falls back to "en" when the language's list exists but has no entry starting with name;
     * returns null if neither list matches.
     */
    fun videoUrl(name: String, locale: Locale): String? {
        return (videos[locale.language]?.firstOrNull { it.startsWith(name) } ?: videos["en"]?.firstOrNull { it.startsWith(name) })
    }
    /**
     * Falls back only when the language key is absent; an empty list for the language is returned
     * as it is.
     */
    fun screenshots(locale: Locale) = screenshots[locale.language] ?: screenshots["en"]
}
