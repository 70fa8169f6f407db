/*
 * Converts GameJson to and from a JSON object with Moshi, using adapters fetched from moshi at
 * construction. fromJson matches each key against options by index, stores the value in a local
 * and clears that key's bit in a 32-bit presence mask. If every bit ends cleared, it calls
 * GameJson's constructor directly; otherwise it uses a cached reflective constructor so absent
 * keys take GameJson's defaults. toJson writes all 32 properties in the same order. The options
 * list, the when branches, the mask bits and both argument lists share one field order and must
 * change together.
 */
package com.obledex.app.core.business.gamepackage.data.entities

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

/**
 * Its only mutable state is constructorRef; the adapters are fixed at construction and each call
 * works on its own reader or writer, so one instance serves repeated calls.
 */
class GameJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GameJson>() {
    /**
     * selectName returns a key's position in this list, and that position is both the when branch
     * and the mask bit for the field; reordering or inserting a name shifts all three, while
     * fromJson's when and toJson's names are written out by hand.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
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
            "achievements",
            "progress",
            "achievementStartDate",
            "achievementCount",
        )

    /**
     * The label only names the property in Moshi's error messages; this adapter also reads version
     * and textColor, just as intAdapter serves minPlayerCount, maxPlayerCount and nativeSize.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "id",
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "minPlayerCount",
        )

    /**
     * Fetched exactly like stringAdapter apart from the label; nullability differs only in
     * fromJson, where a null from this adapter is stored instead of raising unexpectedNull.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "backgroundColor",
        )

    /**
     * A null tags value throws in fromJson, but an empty array gives an empty list and passes;
     * each element is converted by whatever GameCategory adapter moshi resolves.
     */
    private val listOfGameCategoryAdapter: JsonAdapter<List<`GameCategory`>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, GameCategory::class.java),
            emptySet(),
            "tags",
        )

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "contentLanguages",
        )

    private val listOfLocalizationAdapter: JsonAdapter<List<GameJson.Localization>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, GameJson.Localization::class.java),
            emptySet(),
            "localizations",
        )

    /**
     * The element type is boxed Integer because list elements cannot be primitive ints; the list
     * itself may be null.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(),
            "aiLevels",
        )

    /**
     * Boxed Boolean so that a JSON null can come back as null; the same adapter reads cooperative,
     * alwaysSwipeWhenInactive and autoRevenge.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "cooperative",
        )

    private val nullableListOfTeamMemberAdapter: JsonAdapter<List<GameJson.TeamMember>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, GameJson.TeamMember::class.java),
            emptySet(),
            "team",
        )

    /**
     * Reads startDate, previewDate, endDate and achievementStartDate; the date format accepted
     * depends on the Date adapter the moshi instance supplies.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> =
        moshi.adapter(
            Date::class.java,
            emptySet(),
            "startDate",
        )

    /**
     * seriesRanking and progress are single values that may be null; their mapping comes from
     * whatever adapters moshi resolves for SeriesRankingType and ProgressDescription.
     */
    private val nullableSeriesRankingTypeAdapter: JsonAdapter<SeriesRankingType?> =
        moshi.adapter(
            SeriesRankingType::class.java,
            emptySet(),
            "seriesRanking",
        )

    /**
     * Same list type as listOfStringAdapter, kept as a separate field so keywords may be null
     * while contentLanguages may not.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "keywords",
        )

    /**
     * Achievements may be absent or null; each element is converted by the AchievementDescription
     * adapter from moshi, and the list length is never checked against achievementCount.
     */
    private val nullableListOfAchievementDescriptionAdapter: JsonAdapter<List<`AchievementDescription`>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AchievementDescription::class.java),
            emptySet(),
            "achievements",
        )

    private val nullableProgressDescriptionAdapter: JsonAdapter<ProgressDescription?> =
        moshi.adapter(
            ProgressDescription::class.java,
            emptySet(),
            "progress",
        )

    /**
     * Boxed Integer, unlike the primitive int behind intAdapter, so achievementCount can be null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "achievementCount",
        )

    @Volatile
    private var constructorRef: Constructor<GameJson>? = null

    /**
     * Identifies this adapter by the type it converts when the adapter is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(GameJson)"

    /**
     * Reads one JSON object into GameJson, throwing on a null value for a required key and
     * deferring to GameJson's defaults for absent keys; unknown keys are skipped.
     */
    override fun fromJson(reader: JsonReader): GameJson {
        var id: String? = null
        var version: String? = null
        // Primitive locals start at 0; if the key never appears, its bit stays set and the
        // defaults constructor discards this 0.
        var minPlayerCount: Int = 0
        var maxPlayerCount: Int = 0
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
        var nativeSize: Int = 0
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
        var achievements: List<AchievementDescription>? = null
        var progress: ProgressDescription? = null
        var achievementStartDate: Date? = null
        var achievementCount: Int? = null
        // Presence mask with all 32 bits set, one per field; reading field i clears bit i.
        // Example: with every key present except achievementCount, only bit 31 remains, mask0 ends
        // as Int.MIN_VALUE, and the defaults path runs.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Consumes a matched name and returns its index, or returns -1 and leaves an unmatched
            // name unread; a key seen twice is read twice and the later value wins.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null on a required key throws here instead of storing null, which is
                    // what lets the later id!! hold.
                    id =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader,
                        )
                    // 0xfffffffe is every bit but bit 0; each branch clears the bit equal to its
                    // own index, with toInt keeping the pattern in a signed Int.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    version =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "version",
                            "version",
                            reader,
                        )
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    minPlayerCount =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "minPlayerCount",
                            "minPlayerCount",
                            reader,
                        )
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // Nothing compares this with minPlayerCount; any pair of ints is accepted.
                    maxPlayerCount =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "maxPlayerCount",
                            "maxPlayerCount",
                            reader,
                        )
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    textColor =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "textColor",
                            "textColor",
                            reader,
                        )
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    // An explicit JSON null still clears the bit, so it overrides any default
                    // GameJson declares with null, whereas an absent key keeps that default.
                    backgroundColor = nullableStringAdapter.fromJson(reader)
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
                    tags =
                        listOfGameCategoryAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("tags", "tags", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    contentLanguages =
                        listOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "contentLanguages",
                                "contentLanguages",
                                reader,
                            )
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    localizations =
                        listOfLocalizationAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "localizations",
                                "localizations",
                                reader,
                            )
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    aiLevels = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    nativeSize =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "nativeSize",
                            "nativeSize",
                            reader,
                        )
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    cooperative = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    alwaysSwipeWhenInactive = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    team = nullableListOfTeamMemberAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    // All dates go through one adapter and are stored as returned, with no
                    // ordering check between startDate, previewDate and endDate.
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
                    // scoring, highscore and ranking are kept as plain strings; their values are
                    // not checked against any set.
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
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    achievements = nullableListOfAchievementDescriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    progress = nullableProgressDescriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    achievementStartDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    achievementCount = nullableIntAdapter.fromJson(reader)
                    // Bit 31 is the sign bit and the last one mask0 holds, so this layout fits
                    // exactly 32 fields.
                    mask0 = mask0 and 0x7fffffff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName is needed first because selectName left the unknown name unread;
                    // the two calls drop the key and its whole value, nested or not.
                    reader.skipValue()
                }
            }
        }
        // hasNext returned false, so only the object's closing brace remains to consume.
        reader.endObject()
        // Zero means all 32 keys were read. The !! below cannot fail then: each asserted field
        // rejects null when read, and its bit is cleared only after a value is stored.
        return if (mask0 == 0) {
            // Named arguments pass every value explicitly, so GameJson's defaults play no part on
            // this path.
            GameJson(
                id = id!!,
                version = version!!,
                minPlayerCount = minPlayerCount,
                maxPlayerCount = maxPlayerCount,
                textColor = textColor!!,
                backgroundColor = backgroundColor,
                secondaryBackgroundColor = secondaryBackgroundColor,
                playerNeutralColor = playerNeutralColor,
                journeyColor = journeyColor,
                journeyHighlightColor = journeyHighlightColor,
                botName = botName,
                tags = tags!!,
                contentLanguages = contentLanguages!!,
                localizations = localizations!!,
                aiLevels = aiLevels,
                nativeSize = nativeSize,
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
                achievements = achievements,
                progress = progress,
                achievementStartDate = achievementStartDate,
                achievementCount = achievementCount,
            )
        } else {
            // Missing fields: use the synthetic defaults constructor with the presence mask.
            val localConstructor: Constructor<GameJson> =
                this.constructorRef ?: GameJson::class.java.getDeclaredConstructor(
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
                    List::class.java,
                    ProgressDescription::class.java,
                    Date::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // Arguments follow the parameter types given to getDeclaredConstructor one for one:
            // the 32 fields, then mask0, then null for the DEFAULT_CONSTRUCTOR_MARKER slot.
            // Kotlin's default-argument constructor replaces each value whose mask bit is set with
            // GameJson's default, so the 0s and nulls of absent keys are discarded. The lookup
            // types must track GameJson's parameters exactly, with primitive int for Int and boxed
            // Integer for Int?, or getDeclaredConstructor throws NoSuchMethodException.
            localConstructor.newInstance(
                id,
                version,
                minPlayerCount,
                maxPlayerCount,
                textColor,
                backgroundColor,
                secondaryBackgroundColor,
                playerNeutralColor,
                journeyColor,
                journeyHighlightColor,
                botName,
                tags,
                contentLanguages,
                localizations,
                aiLevels,
                nativeSize,
                cooperative,
                alwaysSwipeWhenInactive,
                team,
                startDate,
                previewDate,
                endDate,
                scoring,
                highscore,
                ranking,
                seriesRanking,
                autoRevenge,
                keywords,
                achievements,
                progress,
                achievementStartDate,
                achievementCount,
                mask0,
                null,
            )
        }
    }

    /**
     * Writes every property in options order, nulls included; each nullable adapter emits JSON
     * null, which the writer drops together with its name unless serializeNulls is enabled.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: GameJson?,
    ) {
        // Only a null GameJson itself is rejected; null properties inside it go to their nullable
        // adapters.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        // Key strings are written literally here rather than taken from options, so renaming a key
        // means changing both places.
        writer.name("id")
        // Required properties use the non-null adapters, so id, version, the counts, textColor,
        // tags, contentLanguages, localizations and nativeSize are always written with values.
        stringAdapter.toJson(writer, value_.id)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("minPlayerCount")
        intAdapter.toJson(writer, value_.minPlayerCount)
        writer.name("maxPlayerCount")
        intAdapter.toJson(writer, value_.maxPlayerCount)
        writer.name("textColor")
        // textColor is required on write as on read, unlike the other colour fields below, which
        // go through the nullable adapter.
        stringAdapter.toJson(writer, value_.textColor)
        writer.name("backgroundColor")
        nullableStringAdapter.toJson(writer, value_.backgroundColor)
        writer.name("secondaryBackgroundColor")
        nullableStringAdapter.toJson(writer, value_.secondaryBackgroundColor)
        writer.name("playerNeutralColor")
        nullableStringAdapter.toJson(writer, value_.playerNeutralColor)
        writer.name("journeyColor")
        nullableStringAdapter.toJson(writer, value_.journeyColor)
        writer.name("journeyHighlightColor")
        nullableStringAdapter.toJson(writer, value_.journeyHighlightColor)
        writer.name("botName")
        nullableStringAdapter.toJson(writer, value_.botName)
        writer.name("tags")
        listOfGameCategoryAdapter.toJson(writer, value_.tags)
        writer.name("contentLanguages")
        listOfStringAdapter.toJson(writer, value_.contentLanguages)
        writer.name("localizations")
        listOfLocalizationAdapter.toJson(writer, value_.localizations)
        writer.name("aiLevels")
        nullableListOfIntAdapter.toJson(writer, value_.aiLevels)
        writer.name("nativeSize")
        intAdapter.toJson(writer, value_.nativeSize)
        writer.name("cooperative")
        nullableBooleanAdapter.toJson(writer, value_.cooperative)
        writer.name("alwaysSwipeWhenInactive")
        nullableBooleanAdapter.toJson(writer, value_.alwaysSwipeWhenInactive)
        writer.name("team")
        nullableListOfTeamMemberAdapter.toJson(writer, value_.team)
        writer.name("startDate")
        nullableDateAdapter.toJson(writer, value_.startDate)
        writer.name("previewDate")
        nullableDateAdapter.toJson(writer, value_.previewDate)
        writer.name("endDate")
        nullableDateAdapter.toJson(writer, value_.endDate)
        writer.name("scoring")
        nullableStringAdapter.toJson(writer, value_.scoring)
        writer.name("highscore")
        nullableStringAdapter.toJson(writer, value_.highscore)
        writer.name("ranking")
        nullableStringAdapter.toJson(writer, value_.ranking)
        writer.name("seriesRanking")
        nullableSeriesRankingTypeAdapter.toJson(writer, value_.seriesRanking)
        writer.name("autoRevenge")
        nullableBooleanAdapter.toJson(writer, value_.autoRevenge)
        writer.name("keywords")
        nullableListOfStringAdapter.toJson(writer, value_.keywords)
        writer.name("achievements")
        nullableListOfAchievementDescriptionAdapter.toJson(writer, value_.achievements)
        writer.name("progress")
        nullableProgressDescriptionAdapter.toJson(writer, value_.progress)
        writer.name("achievementStartDate")
        nullableDateAdapter.toJson(writer, value_.achievementStartDate)
        writer.name("achievementCount")
        // Written through the boxed adapter, so a null count stays null rather than becoming 0.
        nullableIntAdapter.toJson(writer, value_.achievementCount)
        // No mask is consulted when writing, so properties that hold GameJson defaults are written
        // like any others.
        writer.endObject()
    }
}
