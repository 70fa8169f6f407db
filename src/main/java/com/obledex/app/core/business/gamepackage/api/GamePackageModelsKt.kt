/*
 * Helpers that choose which language to show for game content. The two localization lookups scan a
 * game's localizations, and contentLanguageLocale ranks a list of content languages.
 */
package com.obledex.app.core.business.gamepackage.api

import com.obledex.app.core.business.gamepackage.GamePackage
import java.util.Locale

fun GameJson.localization(locale: Locale): GameJson.Localization? {
    // English is taken only while nothing is chosen, and any exact language match overrides it.
    // For example, [fr, en, de] with German gives de, and with Italian gives en. An empty list
    // gives null.
    return localizations.fold(null as GameJson.Localization?, { acc, element ->
        if (element.language == "en" && acc == null) element
        else if (element.language == locale.language) element
        else acc
    })
}

/**
 * Same ranking, keyed by the package's language.
 */
fun GameJson.localization(gamePackage: GamePackage): GameJson.Localization? {
    return localizations.fold(null as GameJson.Localization?, { acc, element ->
        if (element.language == "en" && acc == null) element
        else if (element.language == gamePackage.language) element
        else acc
    })
}

// Picks an actor language if available, otherwise the device language, then English, then the first content language.
fun contentLanguageLocale(contentLanguages: List<String>?, defaultLanguage: String, actorLanguages: List<String>): String {
    if (contentLanguages.isNullOrEmpty()) return defaultLanguage
    // Actor languages are tried in order, so an earlier entry wins over any device or English
    // match.
    actorLanguages.forEach { pref ->
        if (contentLanguages.contains(pref))
            return pref
    }
    var best: String? = null
    var device: String? = null
    var en: String? = null
    val deviceLanguage = Locale.getDefault().language
    contentLanguages.forEach { language ->
        if (best == null) best = language
        if (language == deviceLanguage) device = language
        else if (language == "en") en = language
    }
    // With content [fr, de], no actor match and an English device, this returns fr, the first
    // entry.
    return device ?: en ?: best ?: defaultLanguage
}
