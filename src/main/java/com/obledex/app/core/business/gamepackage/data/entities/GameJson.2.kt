package com.obledex.app.core.business.gamepackage.data.entities

import com.obledex.app.core.business.gamepackage.GamePackage

/**
 * Extension to get the localization for a given language.
 * Falls back to "en" if the specified language is not found.
 */
internal fun GameJson.localization(language: String): GameJson.Localization? {
    // Last exact match wins; an "en" entry is kept only while nothing is chosen yet. For example,
    // [de, en] asked for "de" gives de. Null if neither is present.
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
    // Same fold keyed on gamePackage.language: an exact match replaces an earlier "en", but an
    // "en" never replaces an earlier match.
    return localizations
        .fold(null as GameJson.Localization?) { r: GameJson.Localization?, it: GameJson.Localization ->
            if ((it.language == "en" && r == null) || it.language == gamePackage.language) it else r
        }
}
