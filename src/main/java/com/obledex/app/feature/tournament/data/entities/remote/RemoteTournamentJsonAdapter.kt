/*
 * Converts RemoteTournament values to and from JSON objects with Moshi, with one JSON name per
 * constructor property. The constructor resolves a child adapter for each property type from the
 * given Moshi instance, and properties of the same type share that adapter. fromJson walks the
 * object and matches each name by its index in options. It also records which defaulted
 * constructor parameters it read in two bit masks. If every defaulted parameter was read it calls
 * the primary constructor; otherwise it calls the Kotlin defaults constructor, found by reflection
 * and cached in constructorRef, while toJson writes all 36 properties in the same order as
 * options.
 */
package com.obledex.app.feature.tournament.data.entities.remote

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.io.IOException
import java.lang.reflect.Constructor
import org.threeten.bp.ZonedDateTime

/**
 * All child adapters are looked up once, when the adapter is built. Each call to fromJson or
 * toJson reuses them, and the only state changed after construction is the cached constructor.
 */
@Suppress("DEPRECATION")
class RemoteTournamentJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteTournament>() {

    /**
     * Each name's position here is the index selectName returns, and each index has its own branch
     * in the when of fromJson. Inserting or reordering a name shifts every later branch, so the
     * list and the branches must change together. A name not in this list comes back as -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tournamentId",
                                              "type",
                                              "startDate",
                                              "endDate",
                                              "gameId",
                                              "region",
                                              "language",
                                              "entrancePrice",
                                              "buyInPrice",
                                              "onFirePrice",
                                              "participantCount",
                                              "participantUserIds",
                                              "minPoints",
                                              "finished",
                                              "winPoints",
                                              "tiePoints",
                                              "losePoints",
                                              "rewardFirst",
                                              "rewardSecond",
                                              "rewardThird",
                                              "rewardTop10Percent",
                                              "rewardTopPoints",
                                              "puzzleGoldReward",
                                              "puzzleSilverReward",
                                              "puzzleBlueReward",
                                              "dailyRetryPrice",
                                              "dailyLateRetryPrice",
                                              "topPointsLimit",
                                              "topPointsLimits",
                                              "localizations",
                                              "playerCount",
                                              "scheduleConfig",
                                              "matchStartsPerRun",
                                              "rankingType",
                                              "pointsUnit",
                                              "runCount")

    /**
     * Shared by tournamentId and gameId. The last argument names the first property that requests
     * the adapter, and the same adapter serves every other String property that rejects null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
                                                                           emptySet(), "tournamentId")

    /**
     * Used for type, language and pointsUnit. A JSON null is kept as null for these rather than
     * rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
                                                                                     emptySet(), "type")

    /**
     * Shared by startDate and endDate, which are both required and reject null. How the date text
     * is read and written depends on whichever ZonedDateTime adapter is registered on the Moshi
     * instance.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> = moshi.adapter<ZonedDateTime>(ZonedDateTime::class.java,
                                                                                                emptySet(), "startDate")

    /**
     * Used only for region, which accepts JSON null.
     */
    private val nullableRegionAdapter: JsonAdapter<Region?> = moshi.adapter<Region?>(Region::class.java,
                                                                                     emptySet(), "region")

    /**
     * Built for Map<Asset, Long> with boxed Long values, because generic type arguments cannot be
     * primitive. It serves the eleven price and reward maps that may be null: entrancePrice,
     * buyInPrice, onFirePrice, rewardFirst to rewardThird, the three puzzle rewards and the two
     * daily retry prices.
     */
    private val nullableMapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>?> = moshi.adapter<Map<Asset, Long>?>(Types.newParameterizedType(Map::class.java,
                                                                                                                                           Asset::class.java,
                                                                                                                                           Long::class.javaObjectType),
                                                                                                                 emptySet(), "entrancePrice")

    /**
     * Primitive int adapter for participantCount, minPoints, winPoints, tiePoints, losePoints and
     * playerCount. In fromJson each of these turns a JSON null into an exception instead of a
     * value.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "participantCount")

    /**
     * Only participantUserIds uses this adapter; its null is rejected in fromJson.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                                                     String::class.java), emptySet(), "participantUserIds")

    /**
     * Only finished uses this adapter; its null is rejected in fromJson.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "finished")

    /**
     * Has the same map type as nullableMapOfAssetLongAdapter but is kept as a separate field for
     * the two reward maps that must not be null. These are rewardTop10Percent and rewardTopPoints,
     * whose JSON null throws unexpectedNull.
     */
    private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java, Long::class.javaObjectType), emptySet(), "rewardTop10Percent")

    /**
     * Boxed Int, so that a JSON null survives as null. Used by topPointsLimit, matchStartsPerRun
     * and runCount.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "topPointsLimit")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "topPointsLimits")

    private val nullableMapOfStringLocalizationAdapter: JsonAdapter<Map<String, RemoteTournament.Localization>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java,
                                                     String::class.java,
                                                     RemoteTournament.Localization::class.java), emptySet(), "localizations")

    private val nullableScheduleConfigAdapter: JsonAdapter<RemoteTournament.ScheduleConfig?> =
            moshi.adapter<RemoteTournament.ScheduleConfig?>(RemoteTournament.ScheduleConfig::class.java, emptySet(), "scheduleConfig")

    /**
     * Used for rankingType, whose null is rejected. In fromJson the value is held in the local
     * tier.
     */
    private val rankingTypeAdapter: JsonAdapter<RankingType> =
            moshi.adapter<RankingType>(RankingType::class.java, emptySet(), "rankingType")

    @Volatile
    private var constructorRef: Constructor<RemoteTournament>? = null

    /**
     * The builder capacity of 38 equals the length of the fixed text, so the builder never grows.
     */
    override fun toString(): String = StringBuilder(38).append("GeneratedJsonAdapter(RemoteTournament)").toString()

    /**
     * Reads one JSON object into a RemoteTournament. If tournamentId, startDate, endDate or gameId
     * is absent, missingProperty is thrown. A property that must not be null but arrives as JSON
     * null throws unexpectedNull. Unknown names are skipped, and a repeated name overwrites the
     * earlier value. Every other parameter missing from the JSON takes the constructor's default.
     */
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): RemoteTournament {
        var type: String? = null
        var buyInPrice: Map<Asset, Long>? = null
        // Mask for constructor parameters 0 to 31. It starts at -1 with every bit set, and reading
        // a defaulted property clears the bit at that property's parameter index. For example,
        // region is parameter 5, so reading it clears 32 (1 shl 5). Bits 0, 2, 3 and 4 belong to
        // tournamentId, startDate, endDate and gameId, which have no default, so these bits are
        // never cleared.
        var bitCount0 = -1
        var tier: RankingType? = null
        var onFirePrice: Map<Asset, Long>? = null

        // Primitive placeholders: when a name is absent, these 0 and false values are what the
        // defaults constructor receives. The parameter's mask bit stays set in that case, so the
        // constructor ignores the placeholder and uses its own default.
        var participantCount = 0
        var minPoints = 0
        var finished = false
        var winPoints = 0
        var tiePoints = 0
        var losePoints = 0
        var matchStartsPerRun: Int? = null

        // Required locals stay null until they are read. A null after the loop means the name
        // never appeared, because an explicit JSON null already threw.
        var tournamentId: String? = null

        var startDate: ZonedDateTime? = null
        var endDate: ZonedDateTime? = null
        var gameId: String? = null
        var region: Region? = null
        var language: String? = null
        var entrancePrice: Map<Asset, Long>? = null

        var rewardFirst: Map<Asset, Long>? = null
        var rewardSecond: Map<Asset, Long>? = null
        var rewardThird: Map<Asset, Long>? = null
        var rewardTop10Percent: Map<Asset, Long>? = null
        var rewardTopPoints: Map<Asset, Long>? = null
        var puzzleGoldReward: Map<Asset, Long>? = null
        var puzzleSilverReward: Map<Asset, Long>? = null
        var puzzleBlueReward: Map<Asset, Long>? = null
        var dailyRetryPrice: Map<Asset, Long>? = null
        var dailyLateRetryPrice: Map<Asset, Long>? = null
        var topPointsLimit: Int? = null
        var topPointsLimits: List<Int>? = null
        var localizations: Map<String, RemoteTournament.Localization>? = null
        var playerCount = 0
        var scheduleConfig: RemoteTournament.ScheduleConfig? = null
        var participantUserIds: List<String>? = null

        // Mask for parameters 32 to 35 (matchStartsPerRun, rankingType, pointsUnit, runCount),
        // held at bits 0 to 3. Its upper 28 bits are never cleared.
        var bitCount1 = -1

        var pointsUnit: String? = null
        var runCount: Int? = null

        // Throws if the next token does not start an object, so a JSON array or string for the
        // whole tournament fails here.
        reader.beginObject()

        while (reader.hasNext()) {
            // Matches the next name against options and returns its index, or -1 when the name is
            // not in the list.
            when (reader.selectName(options)) {

                // Required parameter with no default, so no mask bit is cleared here. Absence is
                // caught only when the object is built after the loop.
                0 -> {
                    tournamentId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("tournamentId",
                                                                                          "tournamentId",
                                                                                          reader)
                }
                // An explicit JSON null still clears bit 1, so null is passed to the constructor
                // rather than replaced by the default. Only a missing name keeps the default.
                1 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 2.inv()
                }
                2 -> startDate = zonedDateTimeAdapter.fromJson(reader)
                ?: throw unexpectedNull("startDate", "startDate", reader)
                3 -> endDate = zonedDateTimeAdapter.fromJson(reader)
                        ?: throw unexpectedNull("endDate", "endDate", reader)
                4 -> gameId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("gameId",
                                                                                     "gameId",
                                                                                     reader)
                5 -> {
                    region = nullableRegionAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 32.inv()
                }
                6 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 64.inv()
                }
                7 -> {
                    entrancePrice = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 128.inv()
                }
                8 -> {
                    buyInPrice = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 256.inv()
                }
                9 -> {
                    onFirePrice = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 512.inv()
                }
                // The bit is cleared only after a non-null read, because a null throws first. The
                // 0 set above is used only as a placeholder when the name is absent.
                10 -> {
                    participantCount = intAdapter.fromJson(reader)
                            ?: throw unexpectedNull("participantCount", "participantCount", reader)
                    bitCount0 = bitCount0 and 1024.inv()
                }
                11 -> {
                    // A present list always clears bit 11. When the name is absent, the null left
                    // here is ignored because the bit stays set.
                    participantUserIds = listOfStringAdapter.fromJson(reader)
                            ?: throw unexpectedNull("participantUserIds", "participantUserIds", reader)
                    bitCount0 = bitCount0 and 2048.inv()
                }
                12 -> {
                    minPoints = intAdapter.fromJson(reader) ?: throw unexpectedNull("minPoints",
                                                                                    "minPoints",
                                                                                    reader)
                    bitCount0 = bitCount0 and 4096.inv()
                }
                13 -> {
                    finished = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("finished",
                                                                                       "finished",
                                                                                       reader)
                    bitCount0 = bitCount0 and 8192.inv()
                }
                14 -> {
                    winPoints = intAdapter.fromJson(reader) ?: throw unexpectedNull("winPoints",
                                                                                    "winPoints",
                                                                                    reader)
                    bitCount0 = bitCount0 and 16384.inv()
                }
                15 -> {
                    tiePoints = intAdapter.fromJson(reader) ?: throw unexpectedNull("tiePoints",
                                                                                    "tiePoints",
                                                                                    reader)
                    bitCount0 = bitCount0 and 32768.inv()
                }
                16 -> {
                    losePoints = intAdapter.fromJson(reader) ?: throw unexpectedNull("losePoints",
                                                                                     "losePoints",
                                                                                     reader)
                    bitCount0 = bitCount0 and 65536.inv()
                }
                17 -> {
                    rewardFirst = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 131072.inv()
                }
                18 -> {
                    rewardSecond = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 262144.inv()
                }
                19 -> {
                    rewardThird = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 524288.inv()
                }
                // Same map type as the nullable reward maps, but here a JSON null is rejected. The
                // bit is cleared only once a non-null map has been read.
                20 -> {
                    rewardTop10Percent = mapOfAssetLongAdapter.fromJson(reader)
                            ?: throw unexpectedNull("rewardTop10Percent",
                                                    "rewardTop10Percent",
                                                    reader)
                    bitCount0 = bitCount0 and 1048576.inv()
                }
                21 -> {
                    rewardTopPoints = mapOfAssetLongAdapter.fromJson(reader)
                            ?: throw unexpectedNull("rewardTopPoints",
                                                    "rewardTopPoints",
                                                    reader)
                    bitCount0 = bitCount0 and 2097152.inv()
                }
                22 -> {
                    puzzleGoldReward = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 4194304.inv()
                }
                23 -> {
                    puzzleSilverReward = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 8388608.inv()
                }
                24 -> {
                    puzzleBlueReward = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 16777216.inv()
                }
                25 -> {
                    dailyRetryPrice = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 33554432.inv()
                }
                26 -> {
                    dailyLateRetryPrice = nullableMapOfAssetLongAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 67108864.inv()
                }
                27 -> {
                    topPointsLimit = nullableIntAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 134217728.inv()
                }
                28 -> {
                    topPointsLimits = nullableListOfIntAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 268435456.inv()
                }
                29 -> {
                    localizations = nullableMapOfStringLocalizationAdapter.fromJson(reader)
                    bitCount0 = bitCount0 and 536870912.inv()
                }
                30 -> {
                    // Bit 30 (1073741824) is the highest bit that can be cleared with a positive
                    // literal.
                    playerCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("playerCount",
                                                                                      "playerCount",
                                                                                      reader)
                    bitCount0 = bitCount0 and 1073741824.inv()
                }
                31 -> {
                    scheduleConfig = nullableScheduleConfigAdapter.fromJson(reader)
                    // Bit 31 is the sign bit, so it is cleared with and Integer.MAX_VALUE instead
                    // of a literal. For example, -1 and 2147483647 gives 2147483647.
                    bitCount0 = bitCount0 and Integer.MAX_VALUE
                }
                // Parameter 32 moves to bitCount1, where parameters 32 to 35 map to bits 0 to 3.
                32 -> {
                    matchStartsPerRun = nullableIntAdapter.fromJson(reader)
                    bitCount1 = bitCount1 and 1.inv()
                }
                33 -> {
                    // The error names the JSON key rankingType, although the value is stored in
                    // tier.
                    tier = rankingTypeAdapter.fromJson(reader)
                            ?: throw unexpectedNull("rankingType", "rankingType", reader)
                    bitCount1 = bitCount1 and 2.inv()
                }
                34 -> {
                    pointsUnit = nullableStringAdapter.fromJson(reader)
                    bitCount1 = bitCount1 and 4.inv()
                }
                // runCount is parameter 35, which is bit 3 of bitCount1. Once all four of
                // matchStartsPerRun, rankingType, pointsUnit and runCount are read, bitCount1 is
                // -1 with its low four bits cleared.
                35 -> {
                    runCount = nullableIntAdapter.fromJson(reader)
                    bitCount1 = bitCount1 and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Discards the unknown value together with any nested object or array, so the
                    // next name is read at the right place. If the reader has failOnUnknown set,
                    // skipName throws instead.
                    reader.skipValue()
                }
            }
        }
        // Throws if the object is not properly closed.
        reader.endObject()
        // Every optional property was present: only the bits of the required ones remain set.
        if (bitCount0 == 29 &&
                bitCount1 == -16) {
            // Worked check: leaving bits 0, 2, 3 and 4 set gives 1 + 4 + 8 + 16 = 29, and clearing
            // bits 0 to 3 of -1 gives -16. On this path every mask bit of a property that rejects
            // null was cleared by a non-null read, so the !! on participantUserIds,
            // rewardTop10Percent, rewardTopPoints and tier cannot throw.
            return RemoteTournament(
                tournamentId = tournamentId ?: throw missingProperty("tournamentId", "tournamentId", reader),
                type = type,
                startDate = startDate ?: throw missingProperty("startDate", "startDate", reader),
                endDate = endDate ?: throw missingProperty("endDate", "endDate", reader),
                gameId = gameId ?: throw missingProperty("gameId", "gameId", reader),
                region = region,
                language = language,
                entrancePrice = entrancePrice,
                buyInPrice = buyInPrice,
                onFirePrice = onFirePrice,
                participantCount = participantCount,
                participantUserIds = participantUserIds!!,
                minPoints = minPoints,
                finished = finished,
                winPoints = winPoints,
                tiePoints = tiePoints,
                losePoints = losePoints,
                rewardFirst = rewardFirst,
                rewardSecond = rewardSecond,
                rewardThird = rewardThird,
                rewardTop10Percent = rewardTop10Percent!!,
                rewardTopPoints = rewardTopPoints!!,
                puzzleGoldReward = puzzleGoldReward,
                puzzleSilverReward = puzzleSilverReward,
                puzzleBlueReward = puzzleBlueReward,
                dailyRetryPrice = dailyRetryPrice,
                dailyLateRetryPrice = dailyLateRetryPrice,
                topPointsLimit = topPointsLimit,
                topPointsLimits = topPointsLimits,
                localizations = localizations,
                playerCount = playerCount,
                scheduleConfig = scheduleConfig,
                matchStartsPerRun = matchStartsPerRun,
                rankingType = tier!!,
                pointsUnit = pointsUnit,
                runCount = runCount
            )
        } else {
            // Missing properties fall back to their defaults through the synthetic constructor.
            val localConstructor: Constructor<RemoteTournament> =
                this.constructorRef ?: RemoteTournament::class.java.getDeclaredConstructor(*arrayOf<Class<*>?>(String::class.java,
                                                                                                              String::class.java,
                                                                                                              ZonedDateTime::class.java,
                                                                                                              ZonedDateTime::class.java,
                                                                                                              String::class.java,
                                                                                                              Region::class.java,
                                                                                                              String::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Int::class.javaPrimitiveType,
                                                                                                              List::class.java,
                                                                                                              Int::class.javaPrimitiveType,
                                                                                                              Boolean::class.javaPrimitiveType,
                                                                                                              Int::class.javaPrimitiveType,
                                                                                                              Int::class.javaPrimitiveType,
                                                                                                              Int::class.javaPrimitiveType,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Map::class.java,
                                                                                                              Int::class.javaObjectType,
                                                                                                              List::class.java,
                                                                                                              Map::class.java,
                                                                                                              Int::class.javaPrimitiveType,
                                                                                                              RemoteTournament.ScheduleConfig::class.java,
                                                                                                              Int::class.javaObjectType,
                                                                                                              RankingType::class.java,
                                                                                                              String::class.java,
                                                                                                              Int::class.javaObjectType,
                                                                                                              Int::class.javaPrimitiveType,
                                                                                                              Int::class.javaPrimitiveType,
                                                                                                              Util.DEFAULT_CONSTRUCTOR_MARKER))
                                                                      .also {
                                                                          // The constructor is stored only after a successful
                                                                          // lookup. If getDeclaredConstructor throws, the
                                                                          // exception propagates and the cache stays empty for
                                                                          // the next call.
                                                                          this.constructorRef = it
                                                                      }

            // The lookup above asks for the 36 parameter types in declaration order, followed by
            // two Int masks and the marker class, and these arguments follow the same order. Each
            // parameter whose bit is still set takes its default, and its placeholder here is
            // ignored; for example, JSON without region leaves bit 5 set, so region gets its
            // default rather than null. A missing required name throws missingProperty before the
            // instance is created. An exception thrown by the constructor body arrives wrapped in
            // InvocationTargetException.
            return localConstructor.newInstance(
                    tournamentId ?: throw missingProperty("tournamentId", "tournamentId", reader),
                                                type,
                                                startDate ?: throw missingProperty("startDate", "startDate", reader),
                                                endDate ?: throw missingProperty("endDate", "endDate", reader),
                                                gameId ?: throw missingProperty("gameId", "gameId", reader),
                                                region,
                                                language,
                                                entrancePrice,
                                                buyInPrice,
                                                onFirePrice,
                                                participantCount,
                                                participantUserIds,
                                                minPoints,
                                                finished,
                                                winPoints,
                                                tiePoints,
                                                losePoints,
                                                rewardFirst,
                                                rewardSecond,
                                                rewardThird,
                                                rewardTop10Percent,
                                                rewardTopPoints,
                                                puzzleGoldReward,
                                                puzzleSilverReward,
                                                puzzleBlueReward,
                                                dailyRetryPrice,
                                                dailyLateRetryPrice,
                                                topPointsLimit,
                                                topPointsLimits,
                                                localizations,
                                                playerCount,
                                                scheduleConfig,
                                                matchStartsPerRun,
                                                tier,
                                                pointsUnit,
                                                runCount,
                                                bitCount0,
                                                bitCount1,
                                                /* DefaultConstructorMarker= */ null)
        }
    }

    /**
     * Writes every property in options order, including those that hold null. A null top-level
     * value is refused, so callers that may hold null must wrap the adapter with nullSafe().
     */
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter,
                        value_: RemoteTournament?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Nullable properties are written through their adapters even when null. When the writer
        // does not serialize nulls, the name is dropped along with the value, and reading that
        // output back treats the property as absent, so the constructor default applies instead of
        // null.
        writer.beginObject()
        writer.name("tournamentId")
        stringAdapter.toJson(writer, value_.tournamentId)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("startDate")
        zonedDateTimeAdapter.toJson(writer, value_.startDate)
        writer.name("endDate")
        zonedDateTimeAdapter.toJson(writer, value_.endDate)
        writer.name("gameId")
        stringAdapter.toJson(writer, value_.gameId)
        writer.name("region")
        nullableRegionAdapter.toJson(writer, value_.region)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("entrancePrice")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.entrancePrice)
        writer.name("buyInPrice")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.buyInPrice)
        writer.name("onFirePrice")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.onFirePrice)
        writer.name("participantCount")
        intAdapter.toJson(writer, value_.participantCount)
        writer.name("participantUserIds")
        // Must be non-null, matching the read side, where null is rejected.
        listOfStringAdapter.toJson(writer, value_.participantUserIds)
        writer.name("minPoints")
        intAdapter.toJson(writer, value_.minPoints)
        writer.name("finished")
        booleanAdapter.toJson(writer, value_.finished)
        writer.name("winPoints")
        intAdapter.toJson(writer, value_.winPoints)
        writer.name("tiePoints")
        intAdapter.toJson(writer, value_.tiePoints)
        writer.name("losePoints")
        intAdapter.toJson(writer, value_.losePoints)
        writer.name("rewardFirst")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.rewardFirst)
        writer.name("rewardSecond")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.rewardSecond)
        writer.name("rewardThird")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.rewardThird)
        writer.name("rewardTop10Percent")
        mapOfAssetLongAdapter.toJson(writer, value_.rewardTop10Percent)
        writer.name("rewardTopPoints")
        mapOfAssetLongAdapter.toJson(writer, value_.rewardTopPoints)
        writer.name("puzzleGoldReward")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.puzzleGoldReward)
        writer.name("puzzleSilverReward")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.puzzleSilverReward)
        writer.name("puzzleBlueReward")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.puzzleBlueReward)
        writer.name("dailyRetryPrice")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.dailyRetryPrice)
        writer.name("dailyLateRetryPrice")
        nullableMapOfAssetLongAdapter.toJson(writer, value_.dailyLateRetryPrice)
        writer.name("topPointsLimit")
        nullableIntAdapter.toJson(writer, value_.topPointsLimit)
        writer.name("topPointsLimits")
        nullableListOfIntAdapter.toJson(writer, value_.topPointsLimits)
        writer.name("localizations")
        nullableMapOfStringLocalizationAdapter.toJson(writer, value_.localizations)
        writer.name("playerCount")
        intAdapter.toJson(writer, value_.playerCount)
        writer.name("scheduleConfig")
        nullableScheduleConfigAdapter.toJson(writer, value_.scheduleConfig)
        writer.name("matchStartsPerRun")
        nullableIntAdapter.toJson(writer, value_.matchStartsPerRun)
        writer.name("rankingType")
        // Written under the JSON name rankingType, the same key fromJson reads into tier.
        rankingTypeAdapter.toJson(writer, value_.rankingType)
        writer.name("pointsUnit")
        nullableStringAdapter.toJson(writer, value_.pointsUnit)
        writer.name("runCount")
        nullableIntAdapter.toJson(writer, value_.runCount)
        writer.endObject()
    }
}
