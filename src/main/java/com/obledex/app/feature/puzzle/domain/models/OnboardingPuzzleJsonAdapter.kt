/*
 * Converts OnboardingPuzzle objects to and from JSON objects with Moshi, handing each property to
 * a per-type adapter obtained once from the Moshi instance. Reading walks the keys once, matches
 * each against a fixed name list, keeps each value in a local, and records in a bit mask which
 * defaultable properties arrived. It then builds the object through the ordinary constructor when
 * all of them arrived, or otherwise through the Kotlin defaults constructor, which is found by
 * reflection and cached. Writing emits all sixteen properties in one fixed order. An absent
 * required key and an explicit null on a non-null property raise errors through different Util
 * helpers.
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
 * Instances hold only adapters fixed at construction plus the lazily cached constructor, so one
 * instance can serve repeated reads and writes.
 */
class OnboardingPuzzleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OnboardingPuzzle>() {
    /**
     * Order matters: selectName returns the index of the matching name here, and that index is
     * both the case label in fromJson and the constructor parameter position whose mask bit it
     * clears, so inserting a name shifts every later case and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("puzzleId",
        "type", "startDate", "endDate", "gameId", "participantCount", "localizations",
        "rankingType", "levels", "levelRewards", "retryPrice", "lateRetryPrice",
        "pointsUnit", "runCount", "runType", "tournamentId")

    /**
     * Also reads and writes gameId, so the name argument does not tie this adapter to puzzleId
     * alone.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "puzzleId")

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
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "participantCount")

    private val mapOfStringPuzzleLocalizationAdapter: JsonAdapter<Map<String,
            PuzzleLocalization>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            PuzzleLocalization::class.java), emptySet(), "localizations")

    private val rankingTypeAdapter: JsonAdapter<RankingType> =
        moshi.adapter(RankingType::class.java, emptySet(), "rankingType")

    /**
     * Uses the boxed Integer type because list elements cannot be primitive ints.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "levels")

    private val listOfMapOfAssetLongAdapter: JsonAdapter<List<Map<Asset, Long>>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            Types.newParameterizedType(Map::class.java, Asset::class.java,
                Long::class.javaObjectType)), emptySet(), "levelRewards")

    /**
     * Shared by retryPrice and lateRetryPrice.
     */
    private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
            Long::class.javaObjectType), emptySet(), "retryPrice")

    private val pointsUnitAdapter: JsonAdapter<PointsUnit> =
        moshi.adapter(PointsUnit::class.java, emptySet(), "pointsUnit")

    /**
     * This is the same lookup a non-null adapter would use, but it is typed nullable because a
     * JSON null for runType is kept as null instead of being rejected.
     */
    private val nullablePuzzleRunTypeAdapter: JsonAdapter<PuzzleRunType?> =
        moshi.adapter(PuzzleRunType::class.java, emptySet(), "runType")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "tournamentId")


    /**
     * This is filled on the first read that needs the defaults constructor. Two threads racing
     * here may each look it up, but both store an equal constructor, so the race is harmless.
     */
    @Volatile
    private var constructorRef: Constructor<OnboardingPuzzle>? = null

    /**
     * The capacity of 38 is exactly the length of the result: 21 characters for the prefix, 16 for
     * the class name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("OnboardingPuzzle").append(')')
    }

    override fun fromJson(reader: JsonReader): OnboardingPuzzle {
        // A null local means the key has not been seen yet, which the build step later reports as
        // a missing property for required fields.
        var puzzleId0: String? = null
        var type0: PuzzleType? = null
        var startDate0: ZonedDateTime? = null
        var endDate0: ZonedDateTime? = null
        var gameId0: String? = null
        // This starts at 0 instead of null because the reflective call passes it into a primitive
        // int parameter, where null could not be unboxed.
        var participantCount0: Int? = 0
        var localizations0: Map<String, PuzzleLocalization>? = null
        var rankingType0: RankingType? = null
        var levels0: List<Int>? = null
        var levelRewards0: List<Map<Asset, Long>>? = null
        var retryPrice0: Map<Asset, Long>? = null
        var lateRetryPrice0: Map<Asset, Long>? = null
        var pointsUnit0: PointsUnit? = null
        var runCount0: Int? = 0
        var runType0: PuzzleRunType? = null
        var tournamentId0: String? = null
        // Bit i stands for constructor parameter i and starts set, meaning "use the default".
        // Reading a defaultable property clears its bit. Bits 0 to 4, 8 and 9 are never cleared
        // because those parameters have no defaults.
        var mask0 = -1
        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one, and its mask bit
        // simply stays cleared.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // When selectName returns -1 it has not consumed the name, so both the name
                    // and its value must be skipped to keep the reader aligned.
                    reader.skipValue()
                }
                0 -> {
                    puzzleId0 = stringAdapter.fromJson(reader)
                    if (puzzleId0 == null) {
                        // This case is an explicit JSON null, which is reported separately from an
                        // absent key; absent keys are caught only after the whole object is read.
                        throw Util.unexpectedNull("puzzleId", "puzzleId", reader)
                    }
                }
                1 -> {
                    type0 = puzzleTypeAdapter.fromJson(reader)
                    if (type0 == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                2 -> {
                    startDate0 = zonedDateTimeAdapter.fromJson(reader)
                    if (startDate0 == null) {
                        throw Util.unexpectedNull("startDate", "startDate", reader)
                    }
                }
                3 -> {
                    endDate0 = zonedDateTimeAdapter.fromJson(reader)
                    if (endDate0 == null) {
                        throw Util.unexpectedNull("endDate", "endDate", reader)
                    }
                }
                4 -> {
                    gameId0 = stringAdapter.fromJson(reader)
                    if (gameId0 == null) {
                        throw Util.unexpectedNull("gameId", "gameId", reader)
                    }
                }
                5 -> {
                    participantCount0 = intAdapter.fromJson(reader)
                    if (participantCount0 == null) {
                        throw Util.unexpectedNull("participantCount", "participantCount",
                            reader)
                    }
                    // Clears bit 5. For example, -1 and 0xffffffdf gives 0xffffffdf, so
                    // participantCount now counts as supplied.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    localizations0 = mapOfStringPuzzleLocalizationAdapter.fromJson(reader)
                    if (localizations0 == null) {
                        throw Util.unexpectedNull("localizations", "localizations", reader)
                    }
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    rankingType0 = rankingTypeAdapter.fromJson(reader)
                    if (rankingType0 == null) {
                        throw Util.unexpectedNull("rankingType", "rankingType", reader)
                    }
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    levels0 = listOfIntAdapter.fromJson(reader)
                    if (levels0 == null) {
                        throw Util.unexpectedNull("levels", "levels", reader)
                    }
                }
                9 -> {
                    levelRewards0 = listOfMapOfAssetLongAdapter.fromJson(reader)
                    if (levelRewards0 == null) {
                        throw Util.unexpectedNull("levelRewards", "levelRewards", reader)
                    }
                }
                10 -> {
                    retryPrice0 = mapOfAssetLongAdapter.fromJson(reader)
                    if (retryPrice0 == null) {
                        throw Util.unexpectedNull("retryPrice", "retryPrice", reader)
                    }
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    lateRetryPrice0 = mapOfAssetLongAdapter.fromJson(reader)
                    if (lateRetryPrice0 == null) {
                        throw Util.unexpectedNull("lateRetryPrice", "lateRetryPrice", reader)
                    }
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    pointsUnit0 = pointsUnitAdapter.fromJson(reader)
                    if (pointsUnit0 == null) {
                        throw Util.unexpectedNull("pointsUnit", "pointsUnit", reader)
                    }
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    runCount0 = intAdapter.fromJson(reader)
                    if (runCount0 == null) {
                        throw Util.unexpectedNull("runCount", "runCount", reader)
                    }
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    // No null check here: an explicit null still clears bit 14, so it overrides
                    // the default with null, whereas an absent key leaves the default in place.
                    runType0 = nullablePuzzleRunTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    // Same as runType: an explicit null replaces the default, while an absent key
                    // keeps it.
                    tournamentId0 = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffff031f is the mask with all nine defaultable bits (5, 6, 7 and 10 to 15) cleared.
        // Only then are the casts and !! below guaranteed non-null. If runCount is missing, bit 13
        // stays set, the mask becomes 0xffff231f, and control falls through to the reflective
        // path.
        if (mask0 == 0xffff031f.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return OnboardingPuzzle(
                puzzleId = puzzleId0 ?: throw Util.missingProperty("puzzleId",
                    "puzzleId", reader),
                type = type0 ?: throw Util.missingProperty("type", "type", reader),
                startDate = startDate0 ?: throw Util.missingProperty("startDate", "startDate",
                    reader),
                endDate = endDate0 ?: throw Util.missingProperty("endDate", "endDate", reader),
                gameId = gameId0 ?: throw Util.missingProperty("gameId", "gameId", reader),
                participantCount = participantCount0!!,
                localizations = localizations0 as Map<String, PuzzleLocalization>,
                rankingType = rankingType0 as RankingType,
                levels = levels0 ?: throw Util.missingProperty("levels", "levels", reader),
                levelRewards = levelRewards0 ?: throw
                        Util.missingProperty("levelRewards", "levelRewards", reader),
                retryPrice = retryPrice0 as Map<Asset, Long>,
                lateRetryPrice = lateRetryPrice0 as Map<Asset, Long>,
                pointsUnit = pointsUnit0 as PointsUnit,
                runCount = runCount0!!,
                runType = runType0,
                tournamentId = tournamentId0
            )
        }
        // Reflectively invoke the synthetic defaults constructor.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<OnboardingPuzzle> = this.constructorRef ?:
        OnboardingPuzzle::class.java.getDeclaredConstructor(String::class.java,
            PuzzleType::class.java,
            ZonedDateTime::class.java, ZonedDateTime::class.java, String::class.java,
            Int::class.javaPrimitiveType, Map::class.java, RankingType::class.java, List::class.java,
            List::class.java, Map::class.java, Map::class.java, PointsUnit::class.java,
            Int::class.javaPrimitiveType, PuzzleRunType::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // The lookup is cached so that getDeclaredConstructor runs at most once per adapter in
            // the common case, rather than on every read.
            this.constructorRef = it
        }
        // Values left unset here are null or 0, but their mask bits are still set, so the defaults
        // constructor replaces them with the declared defaults. The trailing null fills the
        // DefaultConstructorMarker slot.
        return localConstructor.newInstance(
            puzzleId0 ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
            type0 ?: throw Util.missingProperty("type", "type", reader),
            startDate0 ?: throw Util.missingProperty("startDate", "startDate", reader),
            endDate0 ?: throw Util.missingProperty("endDate", "endDate", reader),
            gameId0 ?: throw Util.missingProperty("gameId", "gameId", reader),
            participantCount0,
            localizations0,
            rankingType0,
            levels0 ?: throw Util.missingProperty("levels", "levels", reader),
            levelRewards0 ?: throw Util.missingProperty("levelRewards", "levelRewards",
                reader),
            retryPrice0,
            lateRetryPrice0,
            pointsUnit0,
            runCount0,
            runType0,
            tournamentId0,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: OnboardingPuzzle?) {
        if (value_ == null) {
            // The adapter handles only non-null puzzles; nullSafe() wraps it to turn a null value
            // into a JSON null instead of this exception.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including runType and tournamentId when they are null, and
        // the names match the options list, so the output can be read back by fromJson.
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
        writer.name("runCount")
        intAdapter.toJson(writer, value_.runCount)
        writer.name("runType")
        nullablePuzzleRunTypeAdapter.toJson(writer, value_.runType)
        writer.name("tournamentId")
        nullableStringAdapter.toJson(writer, value_.tournamentId)
        writer.endObject()
    }
}
