package com.obledex.app.core.business.gamepackage

import com.obledex.app.core.business.gamepackage.data.entities.GameJson
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.squareup.moshi.JsonClass
import java.util.Date
import java.util.Locale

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

    val key: String
        get() = "$id:$version:$language"

    /**
     * Whether this game package is a local one or one that was downloaded.
     */
    val isLocal: Boolean
        get() = !baseUrl.startsWith("https://") && !baseUrl.startsWith("http://")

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
     * With AI levels, a bot can fill the other seats, so one player is enough.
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
     * When the localized name equals the English one, the file has no language suffix. Otherwise
     * "teaser" becomes "teaser_fr.png" for language "fr".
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
            // A null size selects the "master" folder. Remote URLs append directly, so baseUrl
            // must end with "/", e.g. "…/assets/g/3/1080/icon.png".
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
            // Local or remote is decided by this package's own baseUrl, not the argument. Here a
            // "/" is inserted, so the argument must not end with one.
            val res = size ?: "master"
            "$baseUrl/assets/$id/$version/$res/$child"
        }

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
     * Equality uses only id, version and language, the same fields as key, so packages differing
     * only in colours, dates or URLs are equal.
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

    /**
     * Must hash the same fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + language.hashCode()
        return result
    }

    companion object {
        /**
         * Must produce the same format as key, using only the locale's language code.
         */
        fun key(gameId: String, gameVersion: String, locale: Locale): String =
            gameId + ":" + gameVersion + ":" + locale.language
    }
}
