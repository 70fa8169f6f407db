/*
 * Models one game in one language, builds the URLs of its assets, and converts parsed game.json
 * data into that model. Asset URLs take the server form baseUrl/assets/id/version/size/file,
 * unless baseUrl has no http or https scheme, in which case files are read straight under baseUrl.
 * Extension functions decide whether a package is in preview, playable, ended or new at a given
 * time, pick a stored image size, and choose a content language. The converters fill in missing
 * colours from other colours and fall back to English or the id for the name.
 */
package com.obledex.app.core.business.gamepackage

import com.obledex.app.core.business.gamepackage.api.IndexGamePackage
import com.obledex.app.core.business.gamepackage.data.entities.GameJson
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.squareup.moshi.JsonClass
import java.util.Date
import java.util.Locale
import android.graphics.Color
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.gamepackage.api.GameJson as IndexGameJson
import com.obledex.app.core.business.gamepackage.data.entities.localization
import com.obledex.app.core.utils.capitalize
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.toZonedDateTime

/**
 * A game package is the data of every localized name, image, colour, etc. of a game
 */
@JsonClass(generateAdapter = true)
data class GamePackage(
    val id: String,
    val version: String,
    val sizes: List<Int>? = null,
    val language: String,
    val name: String,
    val minPlayerCount: Int = 2,
    val maxPlayerCount: Int = 2,
    val tags: List<GameCategory> = emptyList(),
    val textColor: Int = -1,
    val baseUrl: String,
    val backgroundColor: Int = 0x0,
    val secondaryBackgroundColor: Int = 0x0,
    val playerNeutralColor: Int = 0x0,
    val journeyColor: Int = 0x0,
    val journeyHighlightColor: Int = 0x0,
    val startDate: Date? = null,
    val previewDate: Date? = null,
    val endDate: Date? = null,
    val botName: String? = null,
    val aiLevels: List<Int>? = null,
    val ranking: RankingType? = null,
    val seriesRanking: SeriesRankingType? = null,
    val cooperative: Boolean? = null,
    val autoRevenge: Boolean = false,
    val autoResultsDisabled: Boolean = false,
    val keywords: List<String>? = null,
    val localization: GameJson.Localization? = null,
    val enName: String,
    // The list of all the languages the game is localized for
    val contentLanguages: List<String> = emptyList()
) {

    /**
     * Uses the same three fields as equals and hashCode, and equals the companion key(...) when
     * the locale's language matches language.
     */
    val key: String
        get() = "$id:$version:$language"

    /**
     * Whether this game package is a local one or one that was downloaded.
     */
    val isLocal: Boolean
        get() = !baseUrl.startsWith("https://") && !baseUrl.startsWith("http://")

    /**
     * With the default size of 1080, a remote package yields
     * "{baseUrl}assets/{id}/{version}/1080/background.png".
     */
    val backgroundUrl: String
        get() = url("background.png")

    val splashscreenUrl: String
        get() = url("splashscreen.png")

    val iconUrl: String
        get() = url("icon.png")

    val teaserUrl: String
        get() = localizedUrl("marketing/banner/teaser", "png")

    val stripeUrl: String
        get() = localizedUrl("marketing/banner/stripe", "png")

    val botUrl: String
        get() = url("assets/client/bot.png")

    /**
     * With any AI level, a single human can start a game against bots, so the minimum drops to 1
     * whatever minPlayerCount says.
     */
    val realMinPlayerCount: Int
        get() = if (aiLevels == null || aiLevels.isEmpty()) {
            minPlayerCount
        } else {
            1
        }

    /**
     * Build the URL of the background image of the game in the given size
     *
     * @param size the desired size for the background
     */
    fun backgroundUrl(size: Int) = url("background.png", size)

    /**
     * A language suffix is added only when the displayed name differs from enName. For example,
     * "marketing/banner/teaser" in "fr" with a French name becomes
     * "marketing/banner/teaser_fr.png", while an English package uses "teaser.png".
     */
    fun localizedUrl(name: String, extension: String, size: Int? = 1080) =
        if (enName == this.name) {
            url("$name.$extension", size)
        } else {
            url("${name}_$language.$extension", size)
        }

    /**
     * Build the URL of asset in the given size
     */
    fun url(child: String, size: Int? = 1080) =
        if (isLocal) {
            "$baseUrl/$child"
        } else {
            // A null size selects the "master" folder. baseUrl is joined with no slash, so a
            // remote baseUrl must end with "/". Local packages ignore size.
            val res = size ?: "master"
            "${baseUrl}assets/$id/$version/$res/$child"
        }

    /**
     * Build the URL of an asset of the given package version on the given server
     */
    fun url(baseUrl: String, child: String, version: String, size: Int? = 1080) =
        if (isLocal) {
            "$baseUrl/$child"
        } else {
            // Unlike the overload above, this one joins with a slash, so the given baseUrl should
            // not end with one. isLocal still tests this package's own baseUrl, not the argument.
            val res = size ?: "master"
            "$baseUrl/assets/$id/$version/$res/$child"
        }

    /**
     * The language defaults to the package's own language. It can be overridden to fetch another
     * language's manual from the same version folder.
     */
    fun manualUrl(language: String = this.language) =
        url("manual/manual_$language.html")

    fun gameboxUrl(language: String = this.language) =
        url("gamebox/gamebox_$language.html")

    fun howToUrl(size: Int, language: String = this.language) =
        url("assets/howto/howto_$language.png", size)

    fun videoUrl(video: String) =
        url("marketing/videos/$video")

    fun screenshotUrl(screenshot: String) =
        url("marketing/screenshots/$screenshot")

    /**
     * Only id, version and language count, so packages that differ in colours, dates or sizes are
     * still equal. hashCode uses the same three fields to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GamePackage

        if (id != other.id) return false
        if (version != other.version) return false
        if (language != other.language) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + language.hashCode()
        return result
    }

    companion object {
        /**
         * Takes only the locale's language, so the country part is dropped. "de_AT" and "de_DE"
         * give the same key.
         */
        fun key(gameId: String, gameVersion: String, locale: Locale): String =
            gameId + ":" + gameVersion + ":" + locale.language
    }
}

/**
 * Builds the icon URL against the package service host instead of baseUrl, using the two-step
 * joining of url(baseUrl, child, version).
 */
fun GamePackage.iconUrl(eloUrls: EloUrls): String = url(eloUrls.packageServiceUrl, "icon.png", version)

fun GamePackage.isPreview(date: Date) = isPreview(date.time)

fun GamePackage.isPlayable(date: Date) = isPlayable(date.time)

/**
 * The end instant itself still counts as not ended, matching the inclusive end in isPlayable.
 */
fun GamePackage.isEnded(date: Date) = endDate != null && date.after(endDate)

/**
 * Needs both dates, and both bounds are exclusive. At exactly startDate the package stops being a
 * preview and becomes playable.
 */
fun GamePackage.isPreview(now: Long) = previewDate != null && startDate != null &&
        previewDate.time < now && now < startDate.time

/**
 * Both bounds are inclusive. A missing start counts as epoch 0 and a missing end as never, so a
 * package with no dates is always playable.
 */
fun GamePackage.isPlayable(now: Long) = (startDate?.time ?: 0L) <= now && now <= (endDate?.time ?: Long.MAX_VALUE)

fun GamePackage.isAvailable(now: Long) = isPlayable(now) || isPreview(now)

/**
 * Expects sizes sorted ascending, as toGamePackage stores them. It returns an exact match or the
 * largest size below the request, and never upscales except to the smallest size.
 */
fun GamePackage.effectiveSize(size: Int): Int {
    if (sizes.isNullOrEmpty()) {
        return 480
    }

    // With sizes [480, 1080, 2160], a request of 1200 finds index 2 and returns 1080. A request of
    // 300 finds index 0 and returns 480. A request of 3000 finds nothing and returns 480.
    val index = sizes.indexOfFirst { it >= size }
    return when {
        index == -1 -> sizes[0]
        sizes[index] == size -> size
        index > 0 -> sizes[index - 1]
        else -> sizes[0]
    }
}

/**
 * Counts the start day as day 1, so days 1 to 16 are new. With start day 100, day 115 gives 16
 * (new) and day 116 gives 17 (not new). A missing start date is never new.
 */
fun GamePackage.isNew(epochDay: Long) = (startDate?.toZonedDateTime()?.epochDay)?.let {
    epochDay - it + 1 < 17
} ?: false

/**
 * Priority order is: the first actor language the game supports, then the device language, then
 * "en", then the first listed content language.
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
        // Keeps the first entry only, as the last-resort choice before falling back to language.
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

/**
 * An explicit backgroundColor overrides the JSON one. Missing or unparsable colours chain from
 * each other: background falls back to black, secondary to background darkened by 0.7, journey to
 * background, highlight and neutral to secondary, and text to white.
 */
fun GameJson.toGamePackage(language: String, version: String, sizes: List<Int>, baseUrl: String, backgroundColor: Int? = null): GamePackage {
    val backgroundColorValue = backgroundColor ?: ColorUtils.safeParseColor(this.backgroundColor, Color.BLACK)
    val secondaryBackgroundColorValue =
        ColorUtils.safeParseColor(secondaryBackgroundColor, ColorUtils.darken(backgroundColorValue, 0.7f))
    val journeyColorValue = ColorUtils.safeParseColor(journeyColor, backgroundColorValue)
    val journeyHighlightColorValue =
        ColorUtils.safeParseColor(journeyHighlightColor, secondaryBackgroundColorValue)

    val localizationValue = localization(language)
    val defaultLocalization = localizations.firstOrNull { it.language == "en" }
    // Either the English name or the id. It is stored as enName, which localizedUrl compares with
    // the displayed name.
    val slug = defaultLocalization?.name ?: id

    val nameLocale: String
    val nameValue: String
    // When a localization is found, both the name and the package language come from it. Otherwise
    // the language is "en" and the name is the id capitalized for the requested locale.
    if (localizationValue != null) {
        nameLocale = localizationValue.language
        nameValue = localizationValue.name ?: id.capitalize(Locale(language))
    } else {
        nameLocale = "en"
        nameValue = id.capitalize(Locale(language))
    }

    // The language slot receives nameLocale rather than the requested language, so key and
    // equality follow the language actually used. sizes is sorted here for effectiveSize, and a
    // null autoRevenge becomes false.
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
        enName = slug,
        contentLanguages = contentLanguages
    )
}

/**
 * The package of an index entry, built from the description of its latest version.
 */
fun IndexGamePackage.toGamePackage(locale: Locale, gameVersion: String, baseUrl: String, backgroundColor: Int? = null): GamePackage =
    latest.description.toGamePackage(locale, gameVersion, latest.sizes.map { it.size }, baseUrl, backgroundColor)

/**
 * The package of a game.json read in the package index's form; it is built like [GameJson]'s.
 */
fun IndexGameJson.toGamePackage(
    locale: Locale,
    gameVersion: String,
    sizes: List<Int> = emptyList(),
    baseUrl: String,
    backgroundColor: Int? = null,
): GamePackage = GameJson(
    id = id,
    version = version,
    minPlayerCount = minPlayerCount,
    maxPlayerCount = maxPlayerCount,
    textColor = textColor,
    backgroundColor = this.backgroundColor,
    secondaryBackgroundColor = secondaryBackgroundColor,
    playerNeutralColor = playerNeutralColor,
    journeyColor = journeyColor,
    journeyHighlightColor = journeyHighlightColor,
    botName = botName,
    tags = tags,
    contentLanguages = contentLanguages,
    localizations = localizations.map {
        // Copies the index localization fields by position and sets achievements to null.
        GameJson.Localization(
            it.language, it.name, it.description, it.teasertext, it.desktop, it.exceptionalWinnerSlogans,
            it.winnerSlogans, it.loserSlogans, it.explainVideo, achievements = null,
        )
    },
    aiLevels = aiLevels,
    nativeSize = nativeSize,
    cooperative = cooperative,
    alwaysSwipeWhenInactive = alwaysSwipeWhenInactive,
    team = team?.map { GameJson.TeamMember(it.name, it.roles) },
    startDate = startDate,
    previewDate = previewDate,
    endDate = endDate,
    scoring = scoring,
    highscore = highscore,
    ranking = ranking,
    seriesRanking = seriesRanking,
    autoRevenge = autoRevenge,
    keywords = keywords,
).toGamePackage(locale.language, gameVersion, sizes, baseUrl, backgroundColor)
