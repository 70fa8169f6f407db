/*
 * Holds a parsed game package manifest and picks media for a locale's language code, falling back
 * to the "en" entries.
 */
package com.obledex.app.core.business.gamepackage.domain.models

import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class PackageJson(
    val id: String,
    val version: String,
    val files: List<String>,
    val screenshots: Map<String, List<String>> = emptyMap(),
    val videos: Map<String, List<String>> = emptyMap(),
    val gamebox: Boolean = false,
) {

    fun videoUrl(name: String, locale: Locale): String? {
        // Falls back to English when the language has no list or has no entry starting with name.
        return videos[locale.language]?.firstOrNull {
            it.startsWith(name)
        } ?: videos["en"]?.firstOrNull {
            it.startsWith(name)
        }
    }

    fun screenshots(locale: Locale): List<String>? {
        // An empty list stored for the language is returned as is, with no English fallback.
        return screenshots[locale.language] ?: screenshots["en"]
    }
}
