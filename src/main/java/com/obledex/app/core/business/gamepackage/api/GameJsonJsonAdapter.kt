/*
 * Converts between JSON objects and `GameJson` values using Moshi. `fromJson` matches each key
 * against a fixed name table and hands the value to a per-type adapter held in a field. It also
 * records in a bitmask which optional keys appeared. It then builds the result with the primary
 * constructor, or, when some optional keys were absent, with a reflectively found constructor that
 * takes the mask so Kotlin default values fill the gaps. `toJson` writes all 28 properties back in
 * the table's order. The only state shared across calls is the cached constructor.
 */
package com.obledex.app.core.business.gamepackage.api

import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

// -----------------------------------------------------------------------------
// GameJsonJsonAdapter — generated-style Moshi adapter for GameJson
// -----------------------------------------------------------------------------
class GameJsonJsonAdapter(moshi: Moshi) : JsonAdapter<GameJson>() {

    /**
     * The index of each name is what `selectName` returns and what the `when` branches in
     * `fromJson` match. The same index is the constructor parameter position and the mask bit
     * number. Inserting or reordering a name shifts all three, so the branches, mask constants and
     * constructor arguments must move with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "version",
        "minPlayerCount",
        "maxPlayerCount",
        "textColor",
        "backgroundColor",
        "secondaryBackgroundColor",
        "playerNeutralColor",
        "journeyColor",
        "journeyHighlightColor",
        "botName",
        "tags",
        "contentLanguages",
        "localizations",
        "aiLevels",
        "nativeSize",
        "cooperative",
        "alwaysSwipeWhenInactive",
        "team",
        "startDate",
        "previewDate",
        "endDate",
        "scoring",
        "highscore",
        "ranking",
        "seriesRanking",
        "autoRevenge",
        "keywords",
    )

    /**
     * Shared by `id`, `version` and `textColor`; the third argument only names a property for
     * Moshi's own error messages.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Primitive `int` adapter shared by `minPlayerCount`, `maxPlayerCount` and `nativeSize`.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "minPlayerCount")

    /**
     * Serves nine properties: the five optional colors, `botName`, `scoring`, `highscore` and
     * `ranking`.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "backgroundColor")

    /**
     * A JSON null for `tags` is rejected in `fromJson`, but a missing key is allowed and falls
     * back to the default.
     */
    private val listOfGameCategoryAdapter: JsonAdapter<List<GameCategory>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, GameCategory::class.java),
            emptySet(), "tags",
        )

    /**
     * Same element type as `nullableListOfStringAdapter`, but `fromJson` rejects a null result for
     * `contentLanguages`.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "contentLanguages",
        )

    /**
     * Like `tags`, `localizations` may be absent but not null.
     */
    private val listOfLocalizationAdapter: JsonAdapter<List<GameJson.Localization>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, GameJson.Localization::class.java),
            emptySet(), "localizations",
        )

    /**
     * `javaObjectType` gives the boxed `Integer` element type, since generic list elements cannot
     * be primitive.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "aiLevels",
        )

    /**
     * Boxed `Boolean` so a JSON null can be represented; shared by `cooperative`,
     * `alwaysSwipeWhenInactive` and `autoRevenge`.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "cooperative")

    /**
     * `team` accepts both null and absence.
     */
    private val nullableListOfTeamMemberAdapter: JsonAdapter<List<GameJson.TeamMember>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, GameJson.TeamMember::class.java),
            emptySet(), "team",
        )

    /**
     * Shared by the three date properties; the date format is whatever `Date` adapter this `Moshi`
     * instance resolves.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> =
        moshi.adapter(Date::class.java, emptySet(), "startDate")

    /**
     * `seriesRanking` accepts both null and absence.
     */
    private val nullableSeriesRankingTypeAdapter: JsonAdapter<SeriesRankingType?> =
        moshi.adapter(SeriesRankingType::class.java, emptySet(), "seriesRanking")

    /**
     * Separate instance for `keywords`, whose null result is kept rather than rejected.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "keywords",
        )

    // Lazily resolved synthetic constructor, used when default values apply.
    @Volatile
    private var constructorRef: Constructor<GameJson>? = null

    /**
     * The template yields the fixed text `GeneratedJsonAdapter(GameJson)`.
     */
    override fun toString(): String = "GeneratedJsonAdapter(${"GameJson"})"

    // -------------------------------------------------------------------------
    // fromJson
    // -------------------------------------------------------------------------
    @Suppress("ComplexMethod", "LongMethod")
    override fun fromJson(reader: JsonReader): GameJson {
        // Null here means the key has not been seen yet, or that a nullable property was read as
        // JSON null. Only `mask0` tells those two cases apart.
        var id: String? = null
        var version: String? = null
        var minPlayerCount: Int? = null
        var maxPlayerCount: Int? = null
        var textColor: String? = null
        var backgroundColor: String? = null
        var secondaryBackgroundColor: String? = null
        var playerNeutralColor: String? = null
        var journeyColor: String? = null
        var journeyHighlightColor: String? = null
        var botName: String? = null
        var tags: List<GameCategory>? = null
        var contentLanguages: List<String>? = null
        var localizations: List<GameJson.Localization>? = null
        var aiLevels: List<Int>? = null
        var nativeSize: Int? = null
        var cooperative: Boolean? = null
        var alwaysSwipeWhenInactive: Boolean? = null
        var team: List<GameJson.TeamMember>? = null
        var startDate: Date? = null
        var previewDate: Date? = null
        var endDate: Date? = null
        var scoring: String? = null
        var highscore: String? = null
        var ranking: String? = null
        var seriesRanking: SeriesRankingType? = null
        var autoRevenge: Boolean? = null
        var keywords: List<String>? = null

        // Each bit still set marks a parameter that should take its default value.
        var mask0 = -1

        // The reader must be positioned at an object start, and the matching `endObject` below
        // consumes the closing brace.
        reader.beginObject()
        // A key that repeats simply overwrites the earlier value. Clearing an already-cleared mask
        // bit changes nothing, so duplicates are harmless to the mask.
        while (reader.hasNext()) {
            // `selectName` returns the option index of the next name, or -1 when the name is not
            // in the table.
            when (reader.selectName(options)) {
                // An explicit JSON null on a required key fails here with `unexpectedNull`. An
                // absent required key is only caught after the loop, with `missingProperty`.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> version = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("version", "version", reader)
                2 -> minPlayerCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("minPlayerCount", "minPlayerCount", reader)
                3 -> maxPlayerCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("maxPlayerCount", "maxPlayerCount", reader)
                4 -> textColor = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("textColor", "textColor", reader)
                5 -> {
                    backgroundColor = nullableStringAdapter.fromJson(reader)
                    // `0xffffffdf` is all ones except `0x20`, so this clears bit 5 and marks
                    // parameter 5 as supplied. It is cleared even when the value is JSON null, so
                    // an explicit null overrides the default.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    secondaryBackgroundColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    playerNeutralColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    journeyColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    journeyHighlightColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    botName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    // The bit for `tags` is cleared only after a non-null list is assigned,
                    // because a null throws before reaching the mask line.
                    tags = listOfGameCategoryAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tags", "tags", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    contentLanguages = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("contentLanguages", "contentLanguages", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    localizations = listOfLocalizationAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("localizations", "localizations", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    aiLevels = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                // `nativeSize` is required, so no mask bit is cleared and bit 15 stays set.
                15 -> nativeSize = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("nativeSize", "nativeSize", reader)
                16 -> {
                    cooperative = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    alwaysSwipeWhenInactive = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    // Clears bit 18; like the other nullable properties, a JSON null still counts
                    // as supplied.
                    team = nullableListOfTeamMemberAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    startDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    previewDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    endDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    scoring = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    highscore = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    ranking = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    seriesRanking = nullableSeriesRankingTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    autoRevenge = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    keywords = nullableListOfStringAdapter.fromJson(reader)
                    // Bit 27 is the highest bit used. Bits 28–31 correspond to no parameter and
                    // are never cleared.
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                -1 -> {
                    // Unknown names are skipped together with their whole value, so the reader
                    // stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Throws if anything other than the end of the object remains.
        reader.endObject()

        // All optional properties were present: call the primary constructor directly.
        if (mask0 == 0xf000801f.toInt()) {
            // `0xf000801f` keeps only bits 0–4 and 15 (required parameters, never cleared) and
            // bits 28–31 (no parameter). So equality means all 22 optional keys appeared. If only
            // `backgroundColor` were missing, the mask would be `0xf000803f` and control would
            // fall through to the reflective path. The casts on `tags`, `contentLanguages` and
            // `localizations` cannot fail here, because their bits are cleared only after a
            // non-null assignment.
            return GameJson(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                version = version ?: throw Util.missingProperty("version", "version", reader),
                minPlayerCount = minPlayerCount ?: throw Util.missingProperty(
                    "minPlayerCount", "minPlayerCount", reader
                ),
                maxPlayerCount = maxPlayerCount ?: throw Util.missingProperty(
                    "maxPlayerCount", "maxPlayerCount", reader
                ),
                textColor = textColor ?: throw Util.missingProperty(
                    "textColor", "textColor", reader
                ),
                backgroundColor = backgroundColor,
                secondaryBackgroundColor = secondaryBackgroundColor,
                playerNeutralColor = playerNeutralColor,
                journeyColor = journeyColor,
                journeyHighlightColor = journeyHighlightColor,
                botName = botName,
                tags = tags as List<GameCategory>,
                contentLanguages = contentLanguages as List<String>,
                localizations = localizations as List<GameJson.Localization>,
                aiLevels = aiLevels,
                nativeSize = nativeSize ?: throw Util.missingProperty(
                    "nativeSize", "nativeSize", reader
                ),
                cooperative = cooperative,
                alwaysSwipeWhenInactive = alwaysSwipeWhenInactive,
                team = team,
                startDate = startDate,
                previewDate = previewDate,
                endDate = endDate,
                scoring = scoring,
                highscore = highscore,
                ranking = ranking,
                seriesRanking = seriesRanking,
                autoRevenge = autoRevenge,
                keywords = keywords,
            )
        }

        // Resolves Kotlin's synthetic defaults constructor: the 28 declared parameter types, then
        // one `int` mask for those 28 parameters, then the default-constructor marker type.
        // Concurrent first calls may each look it up and store it. Either stored reference is
        // equally usable.
        val localConstructor = constructorRef ?: GameJson::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            List::class.java,
            List::class.java,
            List::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Boolean::class.javaObjectType,
            Boolean::class.javaObjectType,
            List::class.java,
            Date::class.java,
            Date::class.java,
            Date::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            SeriesRankingType::class.java,
            Boolean::class.javaObjectType,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }

        // For every parameter whose bit is still set, the synthetic constructor ignores the passed
        // value and evaluates the declared default instead. For example, JSON holding only the six
        // required keys leaves `mask0` at -1, so every optional property takes its default. A
        // missing required value throws `missingProperty` before construction. The trailing null
        // fills the marker slot.
        return localConstructor.newInstance(
            /* 0 */ id ?: throw Util.missingProperty("id", "id", reader),
            /* 1 */ version ?: throw Util.missingProperty("version", "version", reader),
            /* 2 */ minPlayerCount ?: throw Util.missingProperty("minPlayerCount", "minPlayerCount", reader),
            /* 3 */ maxPlayerCount ?: throw Util.missingProperty("maxPlayerCount", "maxPlayerCount", reader),
            /* 4 */ textColor ?: throw Util.missingProperty("textColor", "textColor", reader),
            /* 5 */ backgroundColor,
            /* 6 */ secondaryBackgroundColor,
            /* 7 */ playerNeutralColor,
            /* 8 */ journeyColor,
            /* 9 */ journeyHighlightColor,
            /* 10 */ botName,
            /* 11 */ tags,
            /* 12 */ contentLanguages,
            /* 13 */ localizations,
            /* 14 */ aiLevels,
            /* 15 */ nativeSize ?: throw Util.missingProperty("nativeSize", "nativeSize", reader),
            /* 16 */ cooperative,
            /* 17 */ alwaysSwipeWhenInactive,
            /* 18 */ team,
            /* 19 */ startDate,
            /* 20 */ previewDate,
            /* 21 */ endDate,
            /* 22 */ scoring,
            /* 23 */ highscore,
            /* 24 */ ranking,
            /* 25 */ seriesRanking,
            /* 26 */ autoRevenge,
            /* 27 */ keywords,
            /* 28 */ mask0,
            /* 29 */ null,
        )
    }

    // -------------------------------------------------------------------------
    // toJson
    // -------------------------------------------------------------------------
    override fun toJson(writer: JsonWriter, value_: GameJson?) {
        // This adapter only handles non-null values; callers needing null support must go through
        // `nullSafe()`, as the message says.
        if (value_ == null) {
            // The message names `nullSafe()`, the wrapper a caller needs to write null values
            // through this adapter.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as `options`. Every property is passed to its adapter
        // whether or not it is null, so null handling is left to the nullable adapters and the
        // writer.
        writer.beginObject()
        // `stringAdapter` is shared with `version` and `textColor`, matching its use in
        // `fromJson`.
        writer.name("id"); stringAdapter.toJson(writer, value_.id)
        writer.name("version"); stringAdapter.toJson(writer, value_.version)
        writer.name("minPlayerCount"); intAdapter.toJson(writer, value_.minPlayerCount)
        writer.name("maxPlayerCount"); intAdapter.toJson(writer, value_.maxPlayerCount)
        writer.name("textColor"); stringAdapter.toJson(writer, value_.textColor)
        writer.name("backgroundColor"); nullableStringAdapter.toJson(writer, value_.backgroundColor)
        writer.name("secondaryBackgroundColor"); nullableStringAdapter.toJson(writer, value_.secondaryBackgroundColor)
        writer.name("playerNeutralColor"); nullableStringAdapter.toJson(writer, value_.playerNeutralColor)
        writer.name("journeyColor"); nullableStringAdapter.toJson(writer, value_.journeyColor)
        writer.name("journeyHighlightColor"); nullableStringAdapter.toJson(writer, value_.journeyHighlightColor)
        writer.name("botName"); nullableStringAdapter.toJson(writer, value_.botName)
        writer.name("tags"); listOfGameCategoryAdapter.toJson(writer, value_.tags)
        writer.name("contentLanguages"); listOfStringAdapter.toJson(writer, value_.contentLanguages)
        writer.name("localizations"); listOfLocalizationAdapter.toJson(writer, value_.localizations)
        // `aiLevels` may be null and goes through the adapter built with boxed `Integer` elements.
        writer.name("aiLevels"); nullableListOfIntAdapter.toJson(writer, value_.aiLevels)
        // Written between `aiLevels` and `cooperative` to keep the table order, although it shares
        // `intAdapter` with the player counts.
        writer.name("nativeSize"); intAdapter.toJson(writer, value_.nativeSize)
        writer.name("cooperative"); nullableBooleanAdapter.toJson(writer, value_.cooperative)
        writer.name("alwaysSwipeWhenInactive"); nullableBooleanAdapter.toJson(writer, value_.alwaysSwipeWhenInactive)
        writer.name("team"); nullableListOfTeamMemberAdapter.toJson(writer, value_.team)
        writer.name("startDate"); nullableDateAdapter.toJson(writer, value_.startDate)
        writer.name("previewDate"); nullableDateAdapter.toJson(writer, value_.previewDate)
        writer.name("endDate"); nullableDateAdapter.toJson(writer, value_.endDate)
        writer.name("scoring"); nullableStringAdapter.toJson(writer, value_.scoring)
        writer.name("highscore"); nullableStringAdapter.toJson(writer, value_.highscore)
        writer.name("ranking"); nullableStringAdapter.toJson(writer, value_.ranking)
        // `seriesRanking` is encoded by whatever `SeriesRankingType` adapter Moshi resolved for
        // the field.
        writer.name("seriesRanking"); nullableSeriesRankingTypeAdapter.toJson(writer, value_.seriesRanking)
        writer.name("autoRevenge"); nullableBooleanAdapter.toJson(writer, value_.autoRevenge)
        // `keywords` uses its own nullable adapter rather than `listOfStringAdapter`, mirroring
        // the read side.
        writer.name("keywords"); nullableListOfStringAdapter.toJson(writer, value_.keywords)
        // Closes the object opened by `beginObject` above; the two must stay paired for the writer
        // to produce valid JSON.
        writer.endObject()
    }
}
