/*
 * Converts Tournament objects to and from JSON objects with Moshi. The constructor resolves one
 * delegate adapter per value type from the given Moshi, and fromJson and toJson both use them.
 * fromJson matches keys against options and keeps each value in a local. It records in mask0 which
 * defaulted properties appeared, then calls the Kotlin constructor directly when all of them did.
 * Otherwise it uses the reflective defaults constructor, cached in constructorRef, so Kotlin fills
 * in the absent ones. toJson writes every property under its key in one fixed order.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

/**
 * All delegate adapters are resolved when this adapter is constructed, so a type the supplied
 * Moshi cannot handle fails here rather than on the first parse.
 */
@Suppress("unused")
@OptIn(ExperimentalStdlibApi::class)
class TournamentJsonAdapter(moshi: Moshi) : JsonAdapter<Tournament>() {
    /**
     * A key's position in this list is the index selectName returns and the when branch in
     * fromJson that handles it. For indexes 4 to 22 it is also the mask0 bit that branch clears,
     * so reordering or inserting a name must be mirrored in both places.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "tournamentId",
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
            "localizations",
            "playerCount",
            "scheduleConfig",
        )

    /**
     * Shared by tournamentId, gameId and language. The last argument only names a field for
     * Moshi's lookup; it does not limit which properties use the adapter.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "tournamentId")

    /**
     * Used for both startDate and endDate. The date format is whatever the supplied Moshi has
     * registered for Date.
     */
    private val dateAdapter: JsonAdapter<Date> =
        moshi.adapter<Date>(Date::class.java, emptySet(), "startDate")

    private val regionAdapter: JsonAdapter<Region> =
        moshi.adapter<Region>(Region::class.java, emptySet(), "region")

    /**
     * One adapter serves all seven Asset-to-Long maps: the three prices and the four rewards. Long
     * is given as its boxed class because a generic type argument cannot be a primitive.
     */
    private val mapOfAssetLongAdapter: JsonAdapter<Map<com.obledex.app.billing.domain.models.Asset, Long>> =
        moshi.adapter<Map<com.obledex.app.billing.domain.models.Asset, Long>>(
            Types.newParameterizedType(Map::class.java, Asset::class.java, Long::class.javaObjectType),
            emptySet(),
            "entrancePrice"
        )

    /**
     * Handles participantCount, minPoints, winPoints, tiePoints, losePoints and playerCount.
     * fromJson rejects a JSON null for any of them.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter<Int>(Int::class.java, emptySet(), "participantCount")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "participantUserIds")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "finished")

    /**
     * Unlike most properties, fromJson stores a null from this adapter as is rather than rejecting
     * it.
     */
    private val localizationsAdapter: JsonAdapter<Map<String, Tournament.Localization>> =
        moshi.adapter<Map<String, Tournament.Localization>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Tournament.Localization::class.java),
            emptySet(),
            "localizations"
        )

    /**
     * Like localizations, a null result is kept in fromJson and not rejected.
     */
    private val scheduleConfigAdapter: JsonAdapter<Tournament.ScheduleConfig> =
        moshi.adapter<Tournament.ScheduleConfig>(Tournament.ScheduleConfig::class.java, emptySet(), "scheduleConfig")

    @Volatile
    private var constructorRef: Constructor<Tournament>? = null

    /**
     * A fixed label that does not depend on any Tournament value; 32 is only the builder's
     * starting capacity.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Tournament").append(')')
    }

    /**
     * tournamentId, startDate, endDate and gameId are required: an absent key throws
     * missingProperty after the loop, and an explicit null throws unexpectedNull. All other keys
     * may be absent. A null for them is rejected, except for localizations and scheduleConfig.
     */
    override fun fromJson(reader: JsonReader): Tournament {
        var tournamentId: String? = null
        var startDate: Date? = null
        var endDate: Date? = null
        var gameId: String? = null
        var region: Region? = null
        var language: String? = null
        var entrancePrice: Map<com.obledex.app.billing.domain.models.Asset, Long>? = null
        var onFirePrice: Map<com.obledex.app.billing.domain.models.Asset, Long>? = null
        var buyInPrice: Map<com.obledex.app.billing.domain.models.Asset, Long>? = null
        // Placeholder for an absent key. Such an argument is only passed on the defaults path,
        // where its still-set mask bit makes the constructor ignore it, so the 0 never reaches the
        // object.
        var participantCount: Int? = 0
        var participantUserIds: List<String>? = null
        var minPoints: Int = 0
        var winPoints: Int = 0
        var losePoints: Int = 0
        var tiePoints: Int = 0
        var finished: Boolean = false

        var rewardFirst: Map<com.obledex.app.billing.domain.models.Asset, Long>? = null
        var rewardSecond: Map<com.obledex.app.billing.domain.models.Asset, Long>? = null
        var rewardThird: Map<com.obledex.app.billing.domain.models.Asset, Long>? = null
        var rewardTop10Percent: Map<com.obledex.app.billing.domain.models.Asset, Long>? = null

        var localizations: Map<String, Tournament.Localization>? = null
        var playerCount: Int? = 0
        var scheduleConfig: Tournament.ScheduleConfig? = null
        // Starts with all bits set. Each defaulted key that is read clears the bit equal to its
        // options index (4 to 22), while bits 0 to 3 are never cleared. For example, the four
        // required keys plus region give 0xFFFFFFEF.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For a key not in options, both the name and its value are consumed so the
                    // next hasNext begins at the following key; unknown keys do not fail the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }

                // Required keys only store their value here, and presence is checked after
                // endObject. A repeated key overwrites the earlier value, so the last one wins.
                0 -> {
                    tournamentId =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("tournamentId", "tournamentId", reader)
                }

                1 -> {
                    startDate =
                        dateAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("startDate", "startDate", reader)
                }

                2 -> {
                    endDate =
                        dateAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("endDate", "endDate", reader)
                }

                3 -> {
                    gameId =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("gameId", "gameId", reader)
                }

                4 -> {
                    region =
                        regionAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("region", "region", reader)
                    // Clears bit 4, matching options index 4; each branch from here to index 22
                    // clears the bit of its own index.
                    mask0 = mask0 and 0x00000010.inv()
                }

                5 -> {
                    language =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("language", "language", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }

                6 -> {
                    entrancePrice =
                        mapOfAssetLongAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("entrancePrice", "entrancePrice", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }

                7 -> {
                    buyInPrice =
                        mapOfAssetLongAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("buyInPrice", "buyInPrice", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }

                8 -> {
                    onFirePrice =
                        mapOfAssetLongAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("onFirePrice", "onFirePrice", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }

                9 -> {
                    participantCount =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("participantCount", "participantCount", reader)
                    // The extra leading zero does not change the value: this is 0x200, bit 9.
                    mask0 = mask0 and 0x000000200.inv()
                }

                10 -> {
                    participantUserIds =
                        listOfStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("participantUserIds", "participantUserIds", reader)
                    mask0 = mask0 and 0x000000400.inv()
                }

                11 -> {
                    minPoints =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("minPoints", "minPoints", reader)
                    mask0 = mask0 and 0x00000800.inv()
                }

                12 -> {
                    finished =
                        booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("finished", "finished", reader)
                    mask0 = mask0 and 0x00001000.inv()
                }

                13 -> {
                    winPoints =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("winPoints", "winPoints", reader)
                    mask0 = mask0 and 0x00002000.inv()
                }

                14 -> {
                    tiePoints =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("tiePoints", "tiePoints", reader)
                    mask0 = mask0 and 0x00004000.inv()
                }

                15 -> {
                    losePoints =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("losePoints", "losePoints", reader)
                    // From index 15 on, the mask is written already inverted: 0xFFFF7FFF equals
                    // the inv() of 0x8000, bit 15.
                    mask0 = mask0 and 0xFFFF7FFF.toInt()
                }

                16 -> {
                    rewardFirst =
                        mapOfAssetLongAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("rewardFirst", "rewardFirst", reader)
                    mask0 = mask0 and 0xFFFEFFFF.toInt()
                }

                17 -> {
                    rewardSecond =
                        mapOfAssetLongAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("rewardSecond", "rewardSecond", reader)
                    mask0 = mask0 and 0xFFFDFFFF.toInt()
                }

                18 -> {
                    rewardThird =
                        mapOfAssetLongAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("rewardThird", "rewardThird", reader)
                    mask0 = mask0 and 0xFFFBFFFF.toInt()
                }

                19 -> {
                    rewardTop10Percent =
                        mapOfAssetLongAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("rewardTop10Percent", "rewardTop10Percent", reader)
                    mask0 = mask0 and 0xFFF7FFFF.toInt()
                }

                20 -> {
                    // With no null check, a JSON null stores null and still clears bit 20, so the
                    // constructor receives null rather than the declared default.
                    localizations = localizationsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFEFFFFF.toInt()
                }

                21 -> {
                    playerCount =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("playerCount", "playerCount", reader)
                    mask0 = mask0 and 0xFFDFFFFF.toInt()
                }

                22 -> {
                    // Same as localizations: a JSON null clears bit 22 and is passed to the
                    // constructor as null.
                    scheduleConfig = scheduleConfigAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFBFFFFF.toInt()
                }
            }
        }
        // Presence of the required keys is checked only after the object is closed, during the
        // constructor call.
        reader.endObject()
        // All optional properties were present: call the primary constructor directly.
        if (mask0 == 0xFF80000F.toInt()) {
            // Equality means bits 4 to 22 are all clear, so every one of the 19 defaulted keys
            // appeared; bits 0 to 3 and 23 to 31 stay set because no branch touches them. Each
            // cast only narrows a local that its branch already assigned a non-null value.
            @Suppress("UNCHECKED_CAST", "USELESS_CAST")
            return Tournament(
                tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId", reader),
                startDate = startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
                endDate = endDate ?: throw Util.missingProperty("endDate", "endDate", reader),
                gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                region = region as Region,
                language = language as String,
                entrancePrice = entrancePrice as Map<Asset, Long>,
                buyInPrice = buyInPrice as Map<Asset, Long>,
                onFirePrice = onFirePrice as Map<Asset, Long>,
                participantCount = participantCount as Int,
                participantUserIds = participantUserIds as List<String>,
                minPoints = minPoints,
                finished = finished,
                winPoints = winPoints,
                tiePoints = tiePoints,
                losePoints = losePoints,
                rewardFirst = rewardFirst as Map<Asset, Long>,
                rewardSecond = rewardSecond as Map<Asset, Long>,
                rewardThird = rewardThird as Map<Asset, Long>,
                rewardTop10Percent = rewardTop10Percent as Map<Asset, Long>,
                localizations = localizations,
                playerCount = playerCount as Int,
                scheduleConfig = scheduleConfig,
            )
        } else {
            // Kotlin compiles a constructor with default arguments into an extra synthetic one
            // that takes every parameter, then an int bitmask and a DefaultConstructorMarker. This
            // class list must follow Tournament's constructor parameters in order, with primitive
            // int and boolean where the parameter is non-null Int or Boolean.
            val localConstructor: Constructor<Tournament> =
                this.constructorRef ?:
                    Tournament::class.java.getDeclaredConstructor(
                        String::class.java,
                        Date::class.java,
                        Date::class.java,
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
                        Int::class.javaPrimitiveType,
                        Tournament.ScheduleConfig::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // mask0 goes in as the bitmask and null as the marker, and each set bit makes the
            // synthetic constructor use that parameter's default instead of the argument. If only
            // playerCount is absent, mask0 is 0xFFA0000F: bit 21 is set, so its placeholder 0 is
            // discarded. The required values are still checked for presence here.
            return localConstructor.newInstance(
                tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId", reader),
                startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
                endDate ?: throw Util.missingProperty("endDate", "endDate", reader),
                gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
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
                localizations,
                playerCount,
                scheduleConfig,
                mask0,
                null,
            )
        }
    }

    /**
     * Writes all 23 keys in the same order as options, including values equal to their defaults.
     */
    override fun toJson(writer: JsonWriter, value_: Tournament?) {
        // A null Tournament is refused; writing a JSON null instead needs this adapter wrapped
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each name call must be followed by exactly one value, which the matching delegate
        // adapter writes.
        writer.beginObject()
        writer.name("tournamentId")
        stringAdapter.toJson(writer, value_.tournamentId)
        writer.name("startDate")
        dateAdapter.toJson(writer, value_.startDate)
        writer.name("endDate")
        dateAdapter.toJson(writer, value_.endDate)
        writer.name("gameId")
        stringAdapter.toJson(writer, value_.gameId)
        writer.name("region")
        regionAdapter.toJson(writer, value_.region)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("entrancePrice")
        mapOfAssetLongAdapter.toJson(writer, value_.entrancePrice)
        writer.name("buyInPrice")
        mapOfAssetLongAdapter.toJson(writer, value_.buyInPrice)
        writer.name("onFirePrice")
        mapOfAssetLongAdapter.toJson(writer, value_.onFirePrice)
        writer.name("participantCount")
        intAdapter.toJson(writer, value_.participantCount)
        writer.name("participantUserIds")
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
        mapOfAssetLongAdapter.toJson(writer, value_.rewardFirst)
        writer.name("rewardSecond")
        mapOfAssetLongAdapter.toJson(writer, value_.rewardSecond)
        writer.name("rewardThird")
        mapOfAssetLongAdapter.toJson(writer, value_.rewardThird)
        writer.name("rewardTop10Percent")
        mapOfAssetLongAdapter.toJson(writer, value_.rewardTop10Percent)
        writer.name("localizations")
        localizationsAdapter.toJson(writer, value_.localizations)
        writer.name("playerCount")
        intAdapter.toJson(writer, value_.playerCount)
        writer.name("scheduleConfig")
        scheduleConfigAdapter.toJson(writer, value_.scheduleConfig)
        writer.endObject()
    }
}
