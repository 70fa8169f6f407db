/*
 * Converts DailyPuzzle objects to and from JSON objects with Moshi, handing each property to a
 * per-type adapter that is resolved once from the Moshi instance when this adapter is built.
 * Reading walks the object's keys, matches them against a fixed name table and records in a bit
 * mask which defaultable properties appeared. When all of them appeared it calls the primary
 * constructor directly; otherwise it reflectively calls a constructor that also takes the mask, so
 * DailyPuzzle's declared defaults fill the gaps. Writing emits all nineteen properties in table
 * order, and a missing or null required property makes reading throw.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.ZonedDateTime

/**
 * Keeps no per-call state apart from the cached constructor, so the delegate adapters created
 * below are reused for every read and write.
 */
@Suppress("unused")
class DailyPuzzleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DailyPuzzle>() {
    /**
     * Order matters here. selectName returns the index of the matched name, and both the when
     * branches and the mask bits in fromJson are keyed to these indices, so inserting or
     * reordering a name shifts every later case and bit. Keys missing from this table yield -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("puzzleId", "type",
        "startDate", "endDate", "gameId", "participantCount", "localizations", "rankingType",
        "levels", "levelRewards", "retryPrice", "lateRetryPrice", "pointsUnit", "league",
        "runCount", "runType", "tournamentId", "previousPuzzleId", "isEvent")

    /**
     * Shared by puzzleId and gameId; the last argument only labels the property in Moshi's lookup
     * error messages.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "puzzleId")

    private val puzzleTypeAdapter: JsonAdapter<PuzzleType> =
        moshi.adapter(PuzzleType::class.java, emptySet(), "type")

    /**
     * Shared by startDate and endDate.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "startDate")

    /**
     * Shared by participantCount and runCount.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "participantCount")

    private val mapOfStringPuzzleLocalizationAdapter:
            JsonAdapter<Map<String, PuzzleLocalization>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            PuzzleLocalization::class.java), emptySet(), "localizations")

    private val rankingTypeAdapter: JsonAdapter<RankingType> =
        moshi.adapter(RankingType::class.java, emptySet(), "rankingType")

    /**
     * The boxed Integer is the element type because generic type arguments cannot be primitive.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "levels")

    private val listOfMapOfAssetLongAdapter:
            JsonAdapter<List<Map<Asset, Long>>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java, Asset::class.java, Long::class.javaObjectType)), emptySet(), "levelRewards")

    /**
     * Shared by retryPrice and lateRetryPrice.
     */
    private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
            Long::class.javaObjectType), emptySet(), "retryPrice")

    private val pointsUnitAdapter: JsonAdapter<PointsUnit> =
        moshi.adapter(PointsUnit::class.java, emptySet(), "pointsUnit")

    private val nullableDailyPuzzleLeagueAdapter: JsonAdapter<DailyPuzzleLeague?> =
        moshi.adapter(DailyPuzzleLeague::class.java, emptySet(), "league")

    private val nullablePuzzleRunTypeAdapter: JsonAdapter<PuzzleRunType?> =
        moshi.adapter(PuzzleRunType::class.java, emptySet(), "runType")

    /**
     * Shared by tournamentId and previousPuzzleId; a null it returns is passed through unchecked.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tournamentId")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isEvent")

    /**
     * Stays null until the first read that lacks a defaultable key. Concurrent first reads may
     * each look it up, and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<DailyPuzzle>? = null

    /**
     * The capacity 33 is the exact length of the result: 21 characters for the prefix, 11 for the
     * class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("DailyPuzzle").append(')')
    }

    override fun fromJson(reader: JsonReader): DailyPuzzle {
        var puzzleId: String? = null
        var type: PuzzleType? = null
        var startDate: ZonedDateTime? = null
        var endDate: ZonedDateTime? = null
        var gameId: String? = null
        // participantCount, runCount and isEvent start non-null only as placeholders; if their key
        // is absent, the mask bit stays set and the defaults-applying constructor replaces the
        // value.
        var participantCount: Int? = 0
        var localizations: Map<String, PuzzleLocalization>? = null
        var rankingType: RankingType? = null
        var levels: List<Int>? = null
        var levelRewards: List<Map<Asset, Long>>? = null
        var retryPrice: Map<Asset, Long>? = null
        var lateRetryPrice: Map<Asset, Long>? = null
        var pointsUnit: PointsUnit? = null
        var league: DailyPuzzleLeague? = null
        var runCount: Int? = 0
        var runType: PuzzleRunType? = null
        var tournamentId: String? = null
        var previousPuzzleId: String? = null
        var isEvent: Boolean? = false
        // All 32 bits start set. Each present defaultable key clears the bit equal to its option
        // index; for example, participantCount at index 5 ANDs with 0xffffffdf, which clears bit 5
        // (value 32). Required and unknown keys leave the mask untouched.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are consumed together with their value so the loop can go on;
                    // extra keys never cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a non-nullable property throws at once. A repeated
                    // key overwrites the earlier value.
                    puzzleId = stringAdapter.fromJson(reader)
                    if (puzzleId == null) {
                        throw Util.unexpectedNull("puzzleId", "puzzleId", reader)
                    }
                }
                1 -> {
                    type = puzzleTypeAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                2 -> {
                    startDate = zonedDateTimeAdapter.fromJson(reader)
                    if (startDate == null) {
                        throw Util.unexpectedNull("startDate", "startDate", reader)
                    }
                }
                3 -> {
                    endDate = zonedDateTimeAdapter.fromJson(reader)
                    if (endDate == null) {
                        throw Util.unexpectedNull("endDate", "endDate", reader)
                    }
                }
                4 -> {
                    gameId = stringAdapter.fromJson(reader)
                    if (gameId == null) {
                        throw Util.unexpectedNull("gameId", "gameId", reader)
                    }
                }
                5 -> {
                    participantCount = intAdapter.fromJson(reader)
                    if (participantCount == null) {
                        throw Util.unexpectedNull("participantCount", "participantCount",
                            reader)
                    }
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    localizations = mapOfStringPuzzleLocalizationAdapter.fromJson(reader)
                    if (localizations == null) {
                        throw Util.unexpectedNull("localizations", "localizations", reader)
                    }

                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    rankingType = rankingTypeAdapter.fromJson(reader)
                    if (rankingType == null) {
                        throw Util.unexpectedNull("rankingType", "rankingType", reader)
                    }

                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    // levels and levelRewards clear no bit: they have no default path, so both
                    // construction branches check them for absence.
                    levels = listOfIntAdapter.fromJson(reader)
                    if (levels == null) {
                        throw Util.unexpectedNull("levels", "levels", reader)
                    }
                }
                9 -> {
                    levelRewards = listOfMapOfAssetLongAdapter.fromJson(reader)
                    if (levelRewards == null) {
                        throw Util.unexpectedNull("levelRewards", "levelRewards", reader)
                    }
                }
                10 -> {
                    retryPrice = mapOfAssetLongAdapter.fromJson(reader)
                    if (retryPrice == null) {
                        throw Util.unexpectedNull("retryPrice", "retryPrice", reader)
                    }

                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    lateRetryPrice = mapOfAssetLongAdapter.fromJson(reader)
                    if (lateRetryPrice == null) {
                        throw Util.unexpectedNull("lateRetryPrice", "lateRetryPrice", reader)
                    }

                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    pointsUnit = pointsUnitAdapter.fromJson(reader)
                    if (pointsUnit == null) {
                        throw Util.unexpectedNull("pointsUnit", "pointsUnit", reader)
                    }

                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    // Nullable properties accept JSON null and still clear their bit, so the value
                    // read, null included, is passed instead of a default.
                    league = nullableDailyPuzzleLeagueAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    runCount = intAdapter.fromJson(reader)
                    if (runCount == null) {
                        throw Util.unexpectedNull("runCount", "runCount", reader)
                    }

                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    runType = nullablePuzzleRunTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    tournamentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    previousPuzzleId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    isEvent = booleanAdapter.fromJson(reader)
                    if (isEvent == null) {
                        throw Util.unexpectedNull("isEvent", "isEvent", reader)
                    }

                    mask0 = mask0 and 0xfffbffff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfff8031f is -1 with bits 5-7 and 10-18 cleared, which are exactly the twelve
        // defaultable indices. Equality means every one of those keys was present.
        if (mask0 == 0xfff8031f.toInt()) {
            // Required properties are checked only after the whole object is consumed, so the
            // error names the first missing one in this order, not in document order.
            if (puzzleId == null) {
                throw Util.missingProperty("puzzleId", "puzzleId", reader)
            }
            if (type == null) {
                throw Util.missingProperty("type", "type", reader)
            }
            if (startDate == null) {
                throw Util.missingProperty("startDate", "startDate", reader)
            }
            if (endDate == null) {
                throw Util.missingProperty("endDate", "endDate", reader)
            }
            if (gameId == null) {
                throw Util.missingProperty("gameId", "gameId", reader)
            }
            // The casts and !! cannot fail here because every defaultable non-nullable value was
            // read non-null. levels and levelRewards still need elvis checks because they have no
            // bit.
            return DailyPuzzle(puzzleId, type, startDate, endDate, gameId,
                participantCount!!, localizations as Map<String, PuzzleLocalization>, rankingType as RankingType, levels ?: throw Util.missingProperty("levels", "levels", reader), levelRewards ?: throw Util.missingProperty("levelRewards", "levelRewards", reader), retryPrice as Map<Asset, Long>, lateRetryPrice as Map<Asset, Long>, pointsUnit as PointsUnit, league, runCount!!, runType,
                tournamentId, previousPuzzleId,
                isEvent!!)
        }
        // Reached when at least one defaultable key was missing. The parameter list mirrors the
        // primary constructor, using primitive Int and Boolean, then adds a trailing Int mask and
        // a marker, matching the constructor Kotlin uses to apply default arguments.
        val localConstructor = this.constructorRef
            ?: DailyPuzzle::class.java.getDeclaredConstructor(String::class.java,
            PuzzleType::class.java, ZonedDateTime::class.java, ZonedDateTime::class.java,
            String::class.java, Int::class.javaPrimitiveType,
            Map::class.java, RankingType::class.java, List::class.java, List::class.java,
            Map::class.java, Map::class.java,
            PointsUnit::class.java, DailyPuzzleLeague::class.java,
            Int::class.javaPrimitiveType, PuzzleRunType::class.java, String::class.java,
            String::class.java, Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }

        // These seven properties have no mask bit, so nothing would replace a null passed for
        // them; they must be rejected before newInstance.
        if (puzzleId == null) {
            throw Util.missingProperty("puzzleId", "puzzleId", reader)
        }
        if (type == null) {
            throw Util.missingProperty("type", "type", reader)
        }
        if (startDate == null) {
            throw Util.missingProperty("startDate", "startDate", reader)
        }
        if (endDate == null) {
            throw Util.missingProperty("endDate", "endDate", reader)
        }
        if (gameId == null) {
            throw Util.missingProperty("gameId", "gameId", reader)
        }
        if (levels == null) {
            throw Util.missingProperty("levels", "levels", reader)
        }

        if (levelRewards == null) {
            throw Util.missingProperty("levelRewards", "levelRewards", reader)
        }

        // For example, a document lacking only runType and isEvent leaves bits 15 and 18 set, so
        // DailyPuzzle's defaults are used for those two while every other value comes from the
        // JSON. The final null fills the marker slot.
        return localConstructor.newInstance(puzzleId, type, startDate, endDate, gameId,
            participantCount, localizations, rankingType,
            levels, levelRewards, retryPrice, lateRetryPrice,
            pointsUnit, league, runCount, runType, tournamentId,
            previousPuzzleId, isEvent, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: DailyPuzzle?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order as the option table, and every property is written.
        // For the four nullable ones, a null is handed to JsonWriter, whose serializeNulls setting
        // decides whether the pair appears.
        writer.beginObject()
        writer.name("puzzleId")
        stringAdapter.toJson(writer, value_.puzzleId)
        writer.name("type")
        puzzleTypeAdapter.toJson(writer, value_.type)
        writer.name("startDate")
        zonedDateTimeAdapter.toJson(writer, value_.startDate)
        writer.name("endDate")
        zonedDateTimeAdapter.toJson(writer, value_.endDate)
        writer.name("gameId")
        stringAdapter.toJson(writer, value_.gameId)
        writer.name("participantCount")
        intAdapter.toJson(writer, value_.participantCount)
        writer.name("localizations")
        mapOfStringPuzzleLocalizationAdapter.toJson(writer, value_.localizations)
        writer.name("rankingType")
        rankingTypeAdapter.toJson(writer, value_.rankingType)
        writer.name("levels")
        listOfIntAdapter.toJson(writer, value_.levels)
        writer.name("levelRewards")
        listOfMapOfAssetLongAdapter.toJson(writer, value_.levelRewards)
        writer.name("retryPrice")
        mapOfAssetLongAdapter.toJson(writer, value_.retryPrice)
        writer.name("lateRetryPrice")
        mapOfAssetLongAdapter.toJson(writer, value_.lateRetryPrice)
        writer.name("pointsUnit")
        pointsUnitAdapter.toJson(writer, value_.pointsUnit)
        writer.name("league")
        nullableDailyPuzzleLeagueAdapter.toJson(writer, value_.league)
        writer.name("runCount")
        intAdapter.toJson(writer, value_.runCount)
        writer.name("runType")
        nullablePuzzleRunTypeAdapter.toJson(writer, value_.runType)
        writer.name("tournamentId")
        nullableStringAdapter.toJson(writer, value_.tournamentId)
        writer.name("previousPuzzleId")
        nullableStringAdapter.toJson(writer, value_.previousPuzzleId)
        writer.name("isEvent")
        booleanAdapter.toJson(writer, value_.isEvent)
        writer.endObject()
    }
}
