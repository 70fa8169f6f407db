/*
 * Reads and writes GamePackage values as JSON objects through Moshi, handing each property to a
 * child adapter that is looked up once when the adapter is constructed. fromJson walks the
 * object's keys and matches each one by index against a fixed name table. It stores each value in
 * a local and clears one bit of an int mask for every parameter that has a default. Once the
 * object ends, the mask chooses the path: a direct call to the GamePackage constructor when every
 * defaultable key was seen, otherwise a defaults constructor found by reflection and cached in a
 * volatile field. toJson writes every property back under the same key names, in the same order.
 */
package com.obledex.app.core.business.gamepackage

import com.obledex.app.core.business.gamepackage.data.entities.GameJson
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor
import java.util.Date

/**
 * Moshi adapter for [GamePackage]:
 *  - Unknown JSON keys are skipped.
 *  - Missing keys of parameters with a default value fall back to that default.
 *  - Missing required keys or explicit nulls for non-null properties throw a JsonDataException.
 */
class GamePackageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GamePackage>() {

    /**
     * Key order matters: selectName returns the position of a matched key, and both the when
     * branches in fromJson and the mask bit numbers use that position, so inserting or reordering
     * a name shifts every index after it; for example "contentLanguages" sits at index 28 and
     * clears bit 0x10000000 (1 shl 28).
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "version", "sizes", "language", "name", "minPlayerCount", "maxPlayerCount",
        "tags", "textColor", "baseUrl", "backgroundColor", "secondaryBackgroundColor",
        "playerNeutralColor", "journeyColor", "journeyHighlightColor", "startDate",
        "previewDate", "endDate", "botName", "aiLevels", "ranking", "seriesRanking",
        "cooperative", "autoRevenge", "autoResultsDisabled", "keywords", "localization",
        "enName", "contentLanguages",
    )

    /**
     * Shared by every non-null String property (id, version, language, name, baseUrl, enName); the
     * third argument only labels Moshi's lookup error messages, so "id" does not restrict where
     * this adapter is used.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    /**
     * Serves both sizes and aiLevels; the element type is the boxed java.lang.Integer because a
     * List<Int> holds boxed values at runtime.
     */
    private val nullableListOfIntAdapter = moshi.adapter<List<Int>?>(
        Types.newParameterizedType(List::class.java, java.lang.Integer::class.java), emptySet(), "sizes")
    /**
     * Backs all Int properties (player counts and colors); the elvis checks in fromJson throw only
     * if this adapter hands back null.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "minPlayerCount")
    /**
     * tags must be a non-null list; each element is converted by whatever adapter Moshi has for
     * GameCategory.
     */
    private val listOfGameCategoryAdapter = moshi.adapter<List<GameCategory>>(
        Types.newParameterizedType(List::class.java, GameCategory::class.java), emptySet(), "tags")
    /**
     * Shared by startDate, previewDate and endDate; Moshi has no built-in Date adapter, so this
     * lookup relies on one registered in the given Moshi instance.
     */
    private val nullableDateAdapter = moshi.adapter<Date?>(Date::class.java, emptySet(), "startDate")
    /**
     * This and the other nullable adapters back properties where JSON null is a legal value, so
     * fromJson stores their results without an elvis check.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "botName")
    private val nullableRankingTypeAdapter = moshi.adapter<RankingType?>(RankingType::class.java, emptySet(), "ranking")
    private val nullableSeriesRankingTypeAdapter = moshi.adapter<SeriesRankingType?>(SeriesRankingType::class.java, emptySet(), "seriesRanking")
    /**
     * The boxed java.lang.Boolean class is used because cooperative is nullable; booleanAdapter
     * below uses the primitive class for autoRevenge and autoResultsDisabled, which must not be
     * null.
     */
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(java.lang.Boolean::class.java, emptySet(), "cooperative")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "autoRevenge")
    /**
     * Same list type as listOfStringAdapter but declared nullable, because keywords may be null
     * while contentLanguages may not.
     */
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "keywords")
    private val nullableLocalizationAdapter = moshi.adapter<GameJson.Localization?>(
        GameJson.Localization::class.java, emptySet(), "localization")
    private val listOfStringAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "contentLanguages")

    /**
     * Filled on the first slow-path read and reused afterwards; Volatile makes a stored
     * constructor visible to other threads, and threads racing on the first read just repeat the
     * same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GamePackage>? = null

    /**
     * Consumes exactly one JSON object from reader. Throws JsonDataException via unexpectedNull
     * when a non-null property holds JSON null, and via missingProperty when a required key is
     * absent.
     */
    override fun fromJson(reader: JsonReader): GamePackage {
        // Locals start as null, 0 or false; these placeholders reach the slow-path constructor
        // only in positions whose mask bit is still set, and there the constructor's own default
        // replaces them.
        var id: String? = null
        var version: String? = null
        var sizes: List<Int>? = null
        var language: String? = null
        var name: String? = null
        var minPlayerCount = 0
        var maxPlayerCount = 0
        var tags: List<GameCategory>? = null
        var textColor = 0
        var baseUrl: String? = null
        var backgroundColor = 0
        var secondaryBackgroundColor = 0
        var playerNeutralColor = 0
        var journeyColor = 0
        var journeyHighlightColor = 0
        var startDate: Date? = null
        var previewDate: Date? = null
        var endDate: Date? = null
        var botName: String? = null
        var aiLevels: List<Int>? = null
        var ranking: RankingType? = null
        var seriesRanking: SeriesRankingType? = null
        var cooperative: Boolean? = null
        var autoRevenge = false
        var autoResultsDisabled = false
        var keywords: List<String>? = null
        var localization: GameJson.Localization? = null
        var enName: String? = null
        var contentLanguages: List<String>? = null
        // Each cleared bit marks a defaultable constructor parameter that was read from JSON
        var mask = -1

        // Everything from here to endObject must stay inside one object, so the loop reads key and
        // value pairs in strict alternation.
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the matched index into options, or -1 for any key not in the table.
            val i = reader.selectName(options)
            // An unknown key is consumed together with its whole value, nested objects and arrays
            // included, so the next iteration starts on a key.
            if (i == -1) { reader.skipName(); reader.skipValue(); continue }

            // A repeated key simply overwrites the local, so the last occurrence wins, while its
            // mask bit stays cleared from the first.
            when (i) {
                // Required keys clear no mask bit; their presence is checked after the loop by
                // testing whether the local is still null.
                0 -> id   = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                1 -> version = stringAdapter.fromJson(reader) ?: throw unexpectedNull("version", "version", reader)
                // For nullable defaultable properties the bit is cleared even when the value is
                // JSON null, so "sizes": null yields null rather than the constructor's default
                // for sizes.
                2 -> sizes = nullableListOfIntAdapter.fromJson(reader).also { mask = mask and 0x00000004.inv() }
                3 -> language = stringAdapter.fromJson(reader) ?: throw unexpectedNull("language", "language", reader)
                4 -> name     = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name", reader)
                // 0x00000020 is 1 shl 5, matching option index 5; every mask constant in this when
                // is 1 shl its branch index.
                5 -> { minPlayerCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("minPlayerCount", "minPlayerCount", reader); mask = mask and 0x00000020.inv() }
                6 -> { maxPlayerCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("maxPlayerCount", "maxPlayerCount", reader); mask = mask and 0x00000040.inv() }
                // The bit is cleared only after a non-null list has been read, which is why the
                // fast path can cast tags to a non-null list.
                7 -> { tags = listOfGameCategoryAdapter.fromJson(reader) ?: throw unexpectedNull("tags", "tags", reader); mask = mask and 0x00000080.inv() }
                8 -> { textColor = intAdapter.fromJson(reader) ?: throw unexpectedNull("textColor", "textColor", reader); mask = mask and 0x00000100.inv() }
                9 -> baseUrl = stringAdapter.fromJson(reader) ?: throw unexpectedNull("baseUrl", "baseUrl", reader)
                10 -> { backgroundColor          = intAdapter.fromJson(reader) ?: throw unexpectedNull("backgroundColor", "backgroundColor", reader); mask = mask and 0x00000400.inv() }
                11 -> { secondaryBackgroundColor = intAdapter.fromJson(reader) ?: throw unexpectedNull("secondaryBackgroundColor", "secondaryBackgroundColor", reader); mask = mask and 0x00000800.inv() }
                12 -> { playerNeutralColor       = intAdapter.fromJson(reader) ?: throw unexpectedNull("playerNeutralColor", "playerNeutralColor", reader); mask = mask and 0x00001000.inv() }
                13 -> { journeyColor             = intAdapter.fromJson(reader) ?: throw unexpectedNull("journeyColor", "journeyColor", reader); mask = mask and 0x00002000.inv() }
                14 -> { journeyHighlightColor    = intAdapter.fromJson(reader) ?: throw unexpectedNull("journeyHighlightColor", "journeyHighlightColor", reader); mask = mask and 0x00004000.inv() }
                15 -> startDate       = nullableDateAdapter.fromJson(reader).also { mask = mask and 0x00008000.inv() }
                16 -> previewDate     = nullableDateAdapter.fromJson(reader).also { mask = mask and 0x00010000.inv() }
                17 -> endDate         = nullableDateAdapter.fromJson(reader).also { mask = mask and 0x00020000.inv() }
                18 -> botName         = nullableStringAdapter.fromJson(reader).also { mask = mask and 0x00040000.inv() }
                19 -> aiLevels        = nullableListOfIntAdapter.fromJson(reader).also { mask = mask and 0x00080000.inv() }
                20 -> ranking         = nullableRankingTypeAdapter.fromJson(reader).also { mask = mask and 0x00100000.inv() }
                21 -> seriesRanking   = nullableSeriesRankingTypeAdapter.fromJson(reader).also { mask = mask and 0x00200000.inv() }
                22 -> cooperative     = nullableBooleanAdapter.fromJson(reader).also { mask = mask and 0x00400000.inv() }
                23 -> { autoRevenge     = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("autoRevenge", "autoRevenge", reader); mask = mask and 0x00800000.inv() }
                24 -> { autoResultsDisabled = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("autoResultsDisabled", "autoResultsDisabled", reader); mask = mask and 0x01000000.inv() }
                25 -> keywords        = nullableListOfStringAdapter.fromJson(reader).also { mask = mask and 0x02000000.inv() }
                26 -> localization    = nullableLocalizationAdapter.fromJson(reader).also { mask = mask and 0x04000000.inv() }
                // enName is required like id, so bit 27 (0x08000000) is never cleared and stays
                // set in the fast-path constant.
                27 -> enName          = stringAdapter.fromJson(reader) ?: throw unexpectedNull("enName", "enName", reader)
                28 -> { contentLanguages = listOfStringAdapter.fromJson(reader) ?: throw unexpectedNull("contentLanguages", "contentLanguages", reader); mask = mask and 0x10000000.inv() }
            }
        }
        reader.endObject()

        // Fast path — every parameter with a default value was present
        if (mask == 0xE800021B.toInt()) {
            // The constant 0xE800021B has bits 0, 1, 3, 4, 9 and 27 set (the required keys), plus
            // bits 29 to 31, which no key uses; every bit in 2..28 that belongs to a defaultable
            // key must have been cleared. Example: JSON lacking only "sizes" leaves mask
            // 0xE800021F, which fails the test and goes to the slow path. The suppression covers
            // the unchecked casts of tags and contentLanguages.
            @Suppress("UNCHECKED_CAST")
            return GamePackage(
                id = id                    ?: throw missingProperty("id", "id", reader),
                version = version ?: throw missingProperty("version", "version", reader),
                sizes = sizes, // sizes are optional
                language = language ?: throw missingProperty("language", "language", reader),
                name = name ?: throw missingProperty("name", "name", reader),
                minPlayerCount = minPlayerCount,
                maxPlayerCount = maxPlayerCount,
                tags = tags as List<GameCategory>,
                textColor = textColor,
                baseUrl = baseUrl ?: throw missingProperty("baseUrl", "baseUrl", reader),
                backgroundColor            = backgroundColor,
                secondaryBackgroundColor   = secondaryBackgroundColor,
                playerNeutralColor         = playerNeutralColor,
                journeyColor               = journeyColor,
                journeyHighlightColor      = journeyHighlightColor,
                startDate = startDate, // startDate is optional
                previewDate = previewDate, // previewDate is optional
                endDate = endDate, // endDate is optional
                botName = botName, // botName is optional
                aiLevels = aiLevels, // aiLevels is optional
                ranking = ranking, // ranking is optional
                seriesRanking = seriesRanking, // seriesRanking is optional
                cooperative = cooperative, // cooperative is optional
                autoRevenge                = autoRevenge,
                autoResultsDisabled        = autoResultsDisabled,
                keywords = keywords, // keywords is optional
                localization = localization, // localization is optional
                enName                     = enName ?: throw missingProperty("enName", "enName", reader),
                contentLanguages           = contentLanguages as List<String>,
            )
        }

        // Slow path via cached synthetic defaults constructor (handles any missing-key combination)
        val ctor = constructorRef ?: GamePackage::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, List::class.java, String::class.java,
            String::class.java, Int::class.java, Int::class.java, List::class.java,
            Int::class.java, String::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java,
            Date::class.java, Date::class.java, Date::class.java, String::class.java, List::class.java, 
            RankingType::class.java, SeriesRankingType::class.java, Boolean::class.javaObjectType,
            Boolean::class.java, Boolean::class.java, List::class.java,
            GameJson.Localization::class.java, String::class.java, List::class.java,
            Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }

        // Argument order must mirror the parameter types looked up above: the 29 properties in
        // constructor order, then mask, then null in the DEFAULT_CONSTRUCTOR_MARKER slot. Kotlin's
        // synthetic constructor uses its own default for each parameter whose mask bit is set;
        // with "sizes" absent, bit 2 stays set, so the null passed for sizes is discarded.
        // Exceptions thrown inside the constructor reach the caller wrapped in
        // InvocationTargetException.
        return ctor.newInstance(
            id               ?: throw missingProperty("id", "id", reader),
            version          ?: throw missingProperty("version", "version", reader),
            sizes, // sizes are optional
            language         ?: throw missingProperty("language", "language", reader),
            name              ?: throw missingProperty("name", "name", reader),
            minPlayerCount, maxPlayerCount, tags, textColor,
            baseUrl           ?: throw missingProperty("baseUrl", "baseUrl", reader),
            backgroundColor, secondaryBackgroundColor, playerNeutralColor, journeyColor, journeyHighlightColor,
            startDate, // startDate is optional
            previewDate, endDate, botName, aiLevels, ranking, seriesRanking, cooperative,
            autoRevenge, autoResultsDisabled, keywords, localization,
            enName             ?: throw missingProperty("enName", "enName", reader),
            contentLanguages, mask, null,
        )
    }

    /**
     * Emits every property in option-table order under the same names fromJson reads. Whether a
     * null property keeps its key in the output depends on the writer's serializeNulls setting. A
     * null GamePackage is rejected outright; callers that need JSON null must use the nullSafe()
     * wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: GamePackage?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id");              stringAdapter.toJson(writer, value_.id)
        writer.name("version");         stringAdapter.toJson(writer, value_.version)
        // sizes goes through the nullable list adapter, so a null list is written as JSON null
        // rather than failing.
        writer.name("sizes");           nullableListOfIntAdapter.toJson(writer, value_.sizes)
        writer.name("language");        stringAdapter.toJson(writer, value_.language)
        writer.name("name");             stringAdapter.toJson(writer, value_.name)
        // Ints go through the same adapter fromJson reads them with, so values like colors come
        // back unchanged.
        writer.name("minPlayerCount");  intAdapter.toJson(writer, value_.minPlayerCount)
        writer.name("maxPlayerCount");  intAdapter.toJson(writer, value_.maxPlayerCount)
        writer.name("tags");            listOfGameCategoryAdapter.toJson(writer, value_.tags)
        writer.name("textColor");       intAdapter.toJson(writer, value_.textColor)
        writer.name("baseUrl");         stringAdapter.toJson(writer, value_.baseUrl)
        writer.name("backgroundColor"); intAdapter.toJson(writer, value_.backgroundColor)
        writer.name("secondaryBackgroundColor");    intAdapter.toJson(writer, value_.secondaryBackgroundColor)
        writer.name("playerNeutralColor");          intAdapter.toJson(writer, value_.playerNeutralColor)
        writer.name("journeyColor");                intAdapter.toJson(writer, value_.journeyColor)
        writer.name("journeyHighlightColor");       intAdapter.toJson(writer, value_.journeyHighlightColor)
        // Dates are written in whatever form the registered Date adapter produces, the same
        // adapter fromJson reads them with.
        writer.name("startDate");       nullableDateAdapter.toJson(writer, value_.startDate)
        writer.name("previewDate");     nullableDateAdapter.toJson(writer, value_.previewDate)
        writer.name("endDate");         nullableDateAdapter.toJson(writer, value_.endDate)
        writer.name("botName");         nullableStringAdapter.toJson(writer, value_.botName)
        writer.name("aiLevels");        nullableListOfIntAdapter.toJson(writer, value_.aiLevels)
        writer.name("ranking");         nullableRankingTypeAdapter.toJson(writer, value_.ranking)
        writer.name("seriesRanking");   nullableSeriesRankingTypeAdapter.toJson(writer, value_.seriesRanking)
        // cooperative keeps its three states (true, false, null) through the boxed Boolean
        // adapter.
        writer.name("cooperative");     nullableBooleanAdapter.toJson(writer, value_.cooperative)
        writer.name("autoRevenge");         booleanAdapter.toJson(writer, value_.autoRevenge)
        writer.name("autoResultsDisabled"); booleanAdapter.toJson(writer, value_.autoResultsDisabled)
        writer.name("keywords");        nullableListOfStringAdapter.toJson(writer, value_.keywords)
        // localization is written as a nested value by the adapter resolved for
        // GameJson.Localization.
        writer.name("localization");    nullableLocalizationAdapter.toJson(writer, value_.localization)
        writer.name("enName");          stringAdapter.toJson(writer, value_.enName)
        // contentLanguages uses the non-null list adapter, matching fromJson, which rejects null
        // for this key.
        writer.name("contentLanguages"); listOfStringAdapter.toJson(writer, value_.contentLanguages)
        writer.endObject()
    }

    /**
     * Returns only a descriptive label; neither fromJson nor toJson uses it.
     */
    override fun toString(): String = "GeneratedJsonAdapter(GamePackage)"
}
