/*
 * Converts CreateMatchData to and from a JSON object with fifteen named keys, using one Moshi
 * adapter per property type. Reading walks the object once and matches each key by its index in
 * options. It stores each value in a local variable and clears a mask bit for each defaulted
 * property it sees. After the object closes, the mask decides between calling the primary
 * constructor directly and reflectively invoking the defaults constructor, which is looked up once
 * and cached in constructorRef. Writing emits every property in the same key order with the same
 * adapters.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchData
import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchPlayer
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [RemoteMatchApi.CreateMatchData].
 */
class RemoteMatchApi_CreateMatchDataJsonAdapter(moshi: Moshi) : JsonAdapter<CreateMatchData>() {
    @Volatile
    private var constructorRef: Constructor<CreateMatchData>? = null

    /**
     * The position of each name is the index selectName returns and the case handled in fromJson.
     * For the defaulted keys it is also the bit cleared in mask0, so reordering or inserting a
     * name must move the matching when branch and mask constant too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "maxRounds", "gameId", "gameVersion", "challengeId", "previousMatchId", "players", "settings", "forceCreation", "groupId", "groupType", "language", "region", "jewelPrice")
    /**
     * Adapters are shared across properties of the same type: stringAdapter reads matchId, gameId
     * and gameVersion. The last argument names the property for Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "matchId")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "round")
    /**
     * The boxed Int type lets JSON null through; this adapter is also reused for jewelPrice.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "maxRounds")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "challengeId")
    private val listOfCreateMatchPlayerAdapter: JsonAdapter<List<CreateMatchPlayer>> = moshi.adapter(Types.newParameterizedType(List::class.java, CreateMatchPlayer::class.java), emptySet(), "players")
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "settings")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "forceCreation")
    private val nullableGroupTypeAdapter: JsonAdapter<GroupType?> = moshi.adapter(com.obledex.app.core.business.group.GroupType::class.java, emptySet(), "groupType")
    private val nullableRegionAdapter: JsonAdapter<Region?> = moshi.adapter(com.obledex.app.core.business.user.Region::class.java, emptySet(), "region")

    /**
     * Throws when a required key (matchId, round, gameId, gameVersion, players, settings) is
     * absent or explicitly null. Keys not listed in options are skipped, and a repeated key keeps
     * its last value.
     */
    override fun fromJson(reader: JsonReader): CreateMatchData {
        // A cleared bit marks a property with a default value that was present in the JSON
        var mask0 = -1
        // Every local starts null so that, after the loop, null means the key was absent or held
        // JSON null.
        var matchId: String? = null
        var round: Int? = null
        var maxRounds: Int? = null
        var gameId: String? = null
        var gameVersion: String? = null
        var challengeId: String? = null
        var previousMatchId: String? = null
        var players: List<CreateMatchPlayer>? = null
        var settings: Map<String, Any>? = null
        var forceCreation: Boolean? = null
        var groupId: String? = null
        var groupType: com.obledex.app.core.business.group.GroupType? = null
        var language: String? = null
        var region: com.obledex.app.core.business.user.Region? = null
        var jewelPrice: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for a required property fails here with unexpectedNull, while
                // absence is only detected after the loop and reported with missingProperty.
                0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId", "matchId", reader)
                1 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round", "round", reader)
                // maxRounds and previousMatchId clear no mask bit, so when absent they are passed
                // on as null.
                2 -> maxRounds = nullableIntAdapter.fromJson(reader)
                3 -> gameId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId", "gameId", reader)
                4 -> gameVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameVersion", "gameVersion", reader)
                5 -> {
                    challengeId = nullableStringAdapter.fromJson(reader)
                    // Bit 5 (0x20) matches challengeId's position 5 both in options and in the
                    // constructor's parameter list.
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> previousMatchId = nullableStringAdapter.fromJson(reader)
                7 -> players = listOfCreateMatchPlayerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("players", "players", reader)
                8 -> settings = mapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("settings", "settings", reader)
                9 -> {
                    forceCreation = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    groupId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    groupType = nullableGroupTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    region = nullableRegionAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    jewelPrice = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                -1 -> {
                    // selectName returns -1 without consuming an unmatched name, so the name must
                    // be skipped before its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32289 is -1 with the seven defaulted bits cleared: 0x20, 0x200, 0x400, 0x800, 0x1000,
        // 0x2000 and 0x4000, which add up to 32288. If only challengeId is absent, bit 0x20 stays
        // set, mask0 is -32257, and the reflective path below runs instead.
        if (mask0 == -32289) {
            // All properties with default values were present
            return CreateMatchData(
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round = round ?: throw Util.missingProperty("round", "round", reader),
                maxRounds = maxRounds,
                gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                gameVersion = gameVersion ?: throw Util.missingProperty("gameVersion", "gameVersion", reader),
                challengeId = challengeId,
                previousMatchId = previousMatchId,
                players = players ?: throw Util.missingProperty("players", "players", reader),
                settings = settings ?: throw Util.missingProperty("settings", "settings", reader),
                forceCreation = forceCreation,
                groupId = groupId,
                groupType = groupType,
                language = language,
                region = region,
                jewelPrice = jewelPrice
            )
        }
        // Use the synthetic defaults constructor so missing properties keep their default values
        val localConstructor: Constructor<CreateMatchData> = this.constructorRef
            ?: CreateMatchData::class.java.getDeclaredConstructor(
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, String::class.java, List::class.java, Map::class.java,
                Boolean::class.javaObjectType, String::class.java, GroupType::class.java, String::class.java,
                Region::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The defaults constructor takes the fifteen properties in declaration order, then mask0,
        // then a null marker. A set bit in mask0 makes that parameter take its default value, and
        // bits of properties without defaults are left set. Any change to CreateMatchData's
        // parameters must be mirrored in the getDeclaredConstructor type list above, or the lookup
        // fails with NoSuchMethodException.
        return localConstructor.newInstance(
            matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
            round ?: throw Util.missingProperty("round", "round", reader),
            maxRounds,
            gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
            gameVersion ?: throw Util.missingProperty("gameVersion", "gameVersion", reader),
            challengeId,
            previousMatchId,
            players ?: throw Util.missingProperty("players", "players", reader),
            settings ?: throw Util.missingProperty("settings", "settings", reader),
            forceCreation,
            groupId,
            groupType,
            language,
            region,
            jewelPrice,
            mask0,
            null
        )
    }

    /**
     * Writes keys in the same order as options, null properties included. Whether null-valued keys
     * actually appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: CreateMatchData?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("matchId"); stringAdapter.toJson(writer, value_.matchId)
        writer.name("round"); intAdapter.toJson(writer, value_.round)
        writer.name("maxRounds"); nullableIntAdapter.toJson(writer, value_.maxRounds)
        writer.name("gameId"); stringAdapter.toJson(writer, value_.gameId)
        writer.name("gameVersion"); stringAdapter.toJson(writer, value_.gameVersion)
        writer.name("challengeId"); nullableStringAdapter.toJson(writer, value_.challengeId)
        writer.name("previousMatchId"); nullableStringAdapter.toJson(writer, value_.previousMatchId)
        writer.name("players"); listOfCreateMatchPlayerAdapter.toJson(writer, value_.players)
        writer.name("settings"); mapOfStringAnyAdapter.toJson(writer, value_.settings)
        writer.name("forceCreation"); nullableBooleanAdapter.toJson(writer, value_.forceCreation)
        writer.name("groupId"); nullableStringAdapter.toJson(writer, value_.groupId)
        writer.name("groupType"); nullableGroupTypeAdapter.toJson(writer, value_.groupType)
        writer.name("language"); nullableStringAdapter.toJson(writer, value_.language)
        writer.name("region"); nullableRegionAdapter.toJson(writer, value_.region)
        writer.name("jewelPrice"); nullableIntAdapter.toJson(writer, value_.jewelPrice)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RemoteMatchApi.CreateMatchData)"
}
