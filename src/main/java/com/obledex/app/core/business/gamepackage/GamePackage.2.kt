package com.obledex.app.core.business.gamepackage

import android.graphics.Color
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.gamepackage.data.entities.GameJson
import com.obledex.app.core.business.gamepackage.data.entities.localization
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.utils.capitalize
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.toZonedDateTime
import java.util.Date
import java.util.Locale

/**
 * Icon URL is built from the package's version, so each version has its own icon.
 */
fun GamePackage.iconUrl(eloUrls: EloUrls): String = url(eloUrls.packageServiceUrl, "icon.png", version)

fun GamePackage.isPreview(date: Date) = isPreview(date.time)

fun GamePackage.isPlayable(date: Date) = isPlayable(date.time)

/**
 * Strictly after endDate, so the end instant itself is not yet ended; a null endDate never ends.
 */
fun GamePackage.isEnded(date: Date) = endDate != null && date.after(endDate)

/**
 * Needs both dates, and both bounds are exclusive.
 */
fun GamePackage.isPreview(now: Long) = previewDate != null && startDate != null &&
        previewDate.time < now && now < startDate.time

/**
 * Both bounds are inclusive; a missing startDate means playable from epoch 0, and a missing
 * endDate means no end.
 */
fun GamePackage.isPlayable(now: Long) = (startDate?.time ?: 0L) <= now && now <= (endDate?.time ?: Long.MAX_VALUE)

fun GamePackage.isAvailable(now: Long) = isPlayable(now) || isPreview(now)

/**
 * Expects sizes sorted ascending, as toGamePackage provides. With sizes [240, 480, 960], 480 gives
 * 480, 600 gives 480, 100 gives 240 and 2000 gives 240.
 */
fun GamePackage.effectiveSize(size: Int): Int {
    if (sizes.isNullOrEmpty()) {
        return 480
    }

    val index = sizes.indexOfFirst { it >= size }
    return when {
        index == -1 -> sizes[0]
        sizes[index] == size -> size
        index > 0 -> sizes[index - 1]
        else -> sizes[0]
    }
}

/**
 * The start day counts as day 1. With a start on epoch day 100, days up to 115 are new and 116 is
 * not. A null startDate is never new.
 */
fun GamePackage.isNew(epochDay: Long) = (startDate?.toZonedDateTime()?.epochDay)?.let {
    epochDay - it + 1 < 17
} ?: false

/**
 * Preference order is the first actor language offered, then the device language, then "en", then
 * the first content language.
 */
fun GamePackage.contentLanguageLocale(actorLanguages: List<String>): String? {
    if (contentLanguages.isNullOrEmpty()) {
        return null
    }

    actorLanguages.forEach {
        if (contentLanguages.contains(it)) {
            return it
        }
    }

    val mainLanguage = Locale.getDefault().language
    var localeMatch: String? = null
    var defaultValue: String? = null
    var englishValue: String? = null

    contentLanguages.forEach {
        if (defaultValue == null) {
            defaultValue = it
        }
        if (it == mainLanguage) {
            localeMatch = it
        } else if (it == "en") {
            englishValue = it
        }
    }

    localeMatch?.let { return it }
    englishValue?.let { return it }
    defaultValue?.let { return it }
    return language
}

fun GameJson.toGamePackage(language: String, version: String, sizes: List<Int>, baseUrl: String, backgroundColor: Int? = null): GamePackage {
    // An explicit backgroundColor overrides the JSON value. Later colors fall back along this
    // chain when their own value is missing or unparsable.
    val backgroundColorValue = backgroundColor ?: ColorUtils.safeParseColor(this.backgroundColor, Color.BLACK)
    val secondaryBackgroundColorValue =
        ColorUtils.safeParseColor(secondaryBackgroundColor, ColorUtils.darken(backgroundColorValue, 0.7f))
    val journeyColorValue = ColorUtils.safeParseColor(journeyColor, backgroundColorValue)
    val journeyHighlightColorValue =
        ColorUtils.safeParseColor(journeyHighlightColor, secondaryBackgroundColorValue)

    val localizationValue = localization(language)
    val defaultLocalization = localizations.firstOrNull { it.language == "en" }
    // The slug uses the English name when there is one, so it does not change with the requested
    // language.
    val slug = defaultLocalization?.name ?: id

    val nameLocale: String
    val nameValue: String
    if (localizationValue != null) {
        nameLocale = localizationValue.language
        nameValue = localizationValue.name
    } else {
        // Without a localization, the name is the capitalized id, labelled "en".
        nameLocale = "en"
        nameValue = id.capitalize(Locale(language))
    }

    return GamePackage(
        id,
        version,
        sizes.sorted(),
        nameLocale,
        nameValue,
        minPlayerCount,
        maxPlayerCount,
        tags,
        ColorUtils.safeParseColor(textColor, Color.WHITE),
        baseUrl,
        backgroundColorValue,
        secondaryBackgroundColorValue,
        ColorUtils.safeParseColor(playerNeutralColor, secondaryBackgroundColorValue),
        journeyColorValue,
        journeyHighlightColorValue,
        startDate,
        previewDate,
        endDate,
        botName,
        aiLevels,
        RankingType.parse(ranking, highscore),
        seriesRanking,
        cooperative,
        autoRevenge ?: false,
        keywords = keywords,
        localization = localizationValue,
        slug = slug,
        contentLanguages = contentLanguages
    )
}
