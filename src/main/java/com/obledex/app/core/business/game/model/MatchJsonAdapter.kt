/*
 * Converts Match objects to and from JSON objects whose 29 keys are listed in the options table.
 * Each property type gets one delegate adapter, looked up once from the Moshi instance and shared
 * by fromJson and toJson. fromJson reads keys in any order into local variables and records in a
 * bit mask which properties with Kotlin defaults appeared. It then calls the Match constructor
 * directly, or, if any were absent, a reflective constructor that applies Match's own defaults.
 * toJson writes every property in one fixed order.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.group.GroupType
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
 * Every delegate is looked up in a property initializer, so a Moshi instance with no adapter for
 * Date, GroupType, Region, Player, Move or Acknowledgement fails while this adapter is being
 * built, not on first use.
 */
public class MatchJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Match>() {
    /**
     * Key position sets the index that selectName returns in fromJson, and index n is tied to bit
     * n of mask0. Inserting or reordering a key means renumbering both the when branches and every
     * mask constant.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "maxRounds",
        "previousMatchId", "nextMatchId", "creationDate", "lastMoveDate", "poolMatch", "matchOffer",
        "updateDate", "gameId", "gameVersion", "challengeId", "tournamentId", "puzzleId", "groupId",
        "groupType", "settings", "finished", "creatorId", "players", "language", "region", "moves",
        "moveCount", "acknowledgement", "rematchSettings", "waitingForBackendMove", "rewardMatch")

    /**
     * Shared by the non-null String properties matchId, gameId and gameVersion; the trailing name
     * only labels lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "matchId")

    /**
     * Shared by round and moveCount; both reject a JSON null in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "round")

    /**
     * Asking for the boxed Integer type gives a null-tolerant adapter, which maxRounds needs;
     * intAdapter is looked up with the primitive type instead.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "maxRounds")

    /**
     * Serves the optional ids, creatorId and language, whose JSON nulls are stored as-is.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "previousMatchId")

    /**
     * Used for creationDate and updateDate; both this and nullableDateAdapter resolve to whatever
     * Date adapter the Moshi instance has registered, since neither carries qualifiers.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "creationDate")

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
        "lastMoveDate")

    /**
     * Shared by all five Boolean properties, each of which rejects JSON null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "poolMatch")

    private val nullableGroupTypeAdapter: JsonAdapter<GroupType?> = moshi.adapter(GroupType::class.java,
        emptySet(), "groupType")

    /**
     * One adapter serves both settings and rematchSettings; their values are read through Moshi's
     * handling of Any, so JSON numbers arrive as Double.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(), "settings")

    /**
     * Non-null list: players may be left out, but an explicit null throws. moves uses a separate
     * nullable adapter.
     */
    private val listOfPlayerAdapter: JsonAdapter<List<Player>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Player::class.java), emptySet(),
            "players")

    private val nullableRegionAdapter: JsonAdapter<Region?> = moshi.adapter(Region::class.java,
        emptySet(), "region")

    private val nullableListOfMoveAdapter: JsonAdapter<List<Move>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Move::class.java), emptySet(),
            "moves")

    private val nullableAcknowledgementAdapter: JsonAdapter<Acknowledgement?> =
        moshi.adapter(Acknowledgement::class.java, emptySet(), "acknowledgement")

    @Volatile
    private var constructorRef: Constructor<Match>? = null

    /**
     * The capacity equals the 27 characters of the resulting string.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Match").append(')')
    }

    /**
     * Expects the reader to be at the start of an object. The five properties without defaults
     * (matchId, round, creationDate, gameId, gameVersion) must be present and non-null. If a key
     * repeats, its last value wins.
     */
    override fun fromJson(reader: JsonReader): Match {
        // For required properties, null here means the key was not seen; that is checked only
        // after the whole object is read.
        var matchId: String? = null
        var round: Int? = null
        var maxRounds: Int? = null
        var previousMatchId: String? = null
        var nextMatchId: String? = null
        var creationDate: Date? = null
        var lastMoveDate: Date? = null
        // Booleans and moveCount start as false or 0, not null, because the reflective call passes
        // them into primitive parameters that cannot take null. While a key is absent its mask bit
        // stays set, and Match's default replaces the value passed.
        var poolMatch: Boolean? = false
        var matchOffer: Boolean? = false
        var updateDate: Date? = null
        var gameId: String? = null
        var gameVersion: String? = null
        var challengeId: String? = null
        var tournamentId: String? = null
        var puzzleId: String? = null
        var groupId: String? = null
        var groupType: GroupType? = null
        var settings: Map<String, Any>? = null
        var finished: Boolean? = false
        var creatorId: String? = null
        var players: List<Player>? = null
        var language: String? = null
        var region: Region? = null
        var moves: List<Move>? = null
        var moveCount: Int? = 0
        var acknowledgement: Acknowledgement? = null
        var rematchSettings: Map<String, Any>? = null
        var waitingForBackendMove: Boolean? = false
        var rewardMatch: Boolean? = false
        // Each cleared bit marks a property with a default value that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the index of a key in options, or -1 for a key not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Discards the unknown key together with its whole value, including nested
                    // arrays or objects, so extra fields don't stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                // Required keys clear no mask bit; a missing one is reported by missingProperty
                // after the loop.
                0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
                    "matchId", reader)
                1 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round",
                    "round", reader)
                2 -> {
                    maxRounds = nullableIntAdapter.fromJson(reader)
                    // 0xfffffffb clears bit 2 (value 4), the index of maxRounds. The bit is
                    // cleared even when the JSON value is null, so an explicit null overrides
                    // Match's default with null.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    previousMatchId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    nextMatchId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> creationDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("creationDate",
                    "creationDate", reader)
                6 -> {
                    lastMoveDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    poolMatch = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("poolMatch",
                        "poolMatch", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    matchOffer = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchOffer",
                        "matchOffer", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    // updateDate has a default but rejects null: an absent key gets the default,
                    // while an explicit null throws.
                    updateDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateDate",
                        "updateDate", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> gameId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId",
                    "gameId", reader)
                11 -> gameVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "gameVersion", "gameVersion", reader)
                12 -> {
                    challengeId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    tournamentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    puzzleId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    groupId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    groupType = nullableGroupTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    settings = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    finished = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("finished",
                        "finished", reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    creatorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    // Same rule as updateDate: players may be absent, but may not be null.
                    players = listOfPlayerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("players",
                        "players", reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    region = nullableRegionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    // An explicit null for moves is kept as null, because the bit is cleared
                    // whatever the value.
                    moves = nullableListOfMoveAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    moveCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moveCount",
                        "moveCount", reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    acknowledgement = nullableAcknowledgementAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    rematchSettings = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    waitingForBackendMove = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "waitingForBackendMove", "waitingForBackendMove", reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    rewardMatch = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "rewardMatch", "rewardMatch", reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
            }
        }
        // The missing-property checks below run only after the closing brace is consumed, so their
        // error path refers to the enclosing object.
        reader.endObject()
        // All defaulted properties were present, so the primary constructor can be called directly.
        if (mask0 == 0xe0000c23.toInt()) {
            // Worked number: the five required properties never clear a bit, so bits 0, 1, 5, 10
            // and 11 (0x23 | 0xc00) stay set, as do bits 29 to 31, which have no property. All
            // other bits cleared gives 0xe0000c23. On this path each !! holds, because every
            // defaulted non-null property was assigned from a value that had been checked.
            return Match(
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round = round ?: throw Util.missingProperty("round", "round", reader),
                maxRounds = maxRounds,
                previousMatchId = previousMatchId,
                nextMatchId = nextMatchId,
                creationDate = creationDate ?: throw Util.missingProperty("creationDate", "creationDate",
                    reader),
                lastMoveDate = lastMoveDate,
                poolMatch = poolMatch!!,
                matchOffer = matchOffer!!,
                updateDate = updateDate!!,
                gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                gameVersion = gameVersion ?: throw Util.missingProperty("gameVersion", "gameVersion",
                    reader),
                challengeId = challengeId,
                tournamentId = tournamentId,
                puzzleId = puzzleId,
                groupId = groupId,
                groupType = groupType,
                settings = settings,
                finished = finished!!,
                creatorId = creatorId,
                players = players!!,
                language = language,
                region = region,
                moves = moves,
                moveCount = moveCount!!,
                acknowledgement = acknowledgement,
                rematchSettings = rematchSettings,
                waitingForBackendMove = waitingForBackendMove!!,
                rewardMatch = rewardMatch!!
            )
        } else {
            // Looks up Kotlin's default-arguments constructor: the 29 declared parameters in
            // order, then one int bit mask and a marker. Non-null Int and Boolean use primitive
            // types, while nullable maxRounds uses the boxed type. If a type or its position
            // differs from Match's declaration, getDeclaredConstructor throws
            // NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Match> = this.constructorRef ?:
                Match::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                Int::class.javaObjectType, String::class.java, String::class.java, Date::class.java,
                Date::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Date::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, GroupType::class.java,
                Map::class.java, Boolean::class.javaPrimitiveType, String::class.java, List::class.java,
                String::class.java, Region::class.java, List::class.java, Int::class.javaPrimitiveType,
                Acknowledgement::class.java, Map::class.java, Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
                    // Stores the constructor so later calls skip the reflective lookup.
                    this@MatchJsonAdapter.constructorRef = this
                }
            // Example: JSON lacking only moveCount leaves bit 24 set, so mask0 = 0xe0000c23 |
            // 0x01000000 = 0xe1000c23 and Match computes its own moveCount default, ignoring the 0
            // passed. Exceptions thrown inside Match's constructor arrive wrapped in
            // InvocationTargetException on this path, but unwrapped on the direct path above.
            return localConstructor.newInstance(
                matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round ?: throw Util.missingProperty("round", "round", reader),
                maxRounds,
                previousMatchId,
                nextMatchId,
                creationDate ?: throw Util.missingProperty("creationDate", "creationDate", reader),
                lastMoveDate,
                poolMatch,
                matchOffer,
                updateDate,
                gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                gameVersion ?: throw Util.missingProperty("gameVersion", "gameVersion", reader),
                challengeId,
                tournamentId,
                puzzleId,
                groupId,
                groupType,
                settings,
                finished,
                creatorId,
                players,
                language,
                region,
                moves,
                moveCount,
                acknowledgement,
                rematchSettings,
                waitingForBackendMove,
                rewardMatch,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all 29 keys in the same order as options; fromJson does not depend on that order.
     */
    override fun toJson(writer: JsonWriter, `value_`: Match?) {
        // A null Match is rejected here; callers that need null output should wrap this adapter
        // with nullSafe().
        if (`value_` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("matchId")
        stringAdapter.toJson(writer, `value_`.matchId)
        writer.name("round")
        intAdapter.toJson(writer, `value_`.round)
        writer.name("maxRounds")
        // With serializeNulls off, JsonWriter drops a name followed by a null value. Reading such
        // output back yields Match's default for that property, which equals null only when that
        // default is null.
        nullableIntAdapter.toJson(writer, `value_`.maxRounds)
        writer.name("previousMatchId")
        nullableStringAdapter.toJson(writer, `value_`.previousMatchId)
        writer.name("nextMatchId")
        nullableStringAdapter.toJson(writer, `value_`.nextMatchId)
        writer.name("creationDate")
        dateAdapter.toJson(writer, `value_`.creationDate)
        writer.name("lastMoveDate")
        nullableDateAdapter.toJson(writer, `value_`.lastMoveDate)
        writer.name("poolMatch")
        booleanAdapter.toJson(writer, `value_`.poolMatch)
        writer.name("matchOffer")
        booleanAdapter.toJson(writer, `value_`.matchOffer)
        writer.name("updateDate")
        dateAdapter.toJson(writer, `value_`.updateDate)
        writer.name("gameId")
        stringAdapter.toJson(writer, `value_`.gameId)
        writer.name("gameVersion")
        stringAdapter.toJson(writer, `value_`.gameVersion)
        writer.name("challengeId")
        nullableStringAdapter.toJson(writer, `value_`.challengeId)
        writer.name("tournamentId")
        nullableStringAdapter.toJson(writer, `value_`.tournamentId)
        writer.name("puzzleId")
        nullableStringAdapter.toJson(writer, `value_`.puzzleId)
        writer.name("groupId")
        nullableStringAdapter.toJson(writer, `value_`.groupId)
        writer.name("groupType")
        nullableGroupTypeAdapter.toJson(writer, `value_`.groupType)
        writer.name("settings")
        nullableMapOfStringAnyAdapter.toJson(writer, `value_`.settings)
        writer.name("finished")
        booleanAdapter.toJson(writer, `value_`.finished)
        writer.name("creatorId")
        nullableStringAdapter.toJson(writer, `value_`.creatorId)
        writer.name("players")
        // players is non-null, so the list adapter always writes an array here, possibly empty.
        listOfPlayerAdapter.toJson(writer, `value_`.players)
        writer.name("language")
        nullableStringAdapter.toJson(writer, `value_`.language)
        writer.name("region")
        nullableRegionAdapter.toJson(writer, `value_`.region)
        writer.name("moves")
        nullableListOfMoveAdapter.toJson(writer, `value_`.moves)
        writer.name("moveCount")
        intAdapter.toJson(writer, `value_`.moveCount)
        writer.name("acknowledgement")
        nullableAcknowledgementAdapter.toJson(writer, `value_`.acknowledgement)
        writer.name("rematchSettings")
        nullableMapOfStringAnyAdapter.toJson(writer, `value_`.rematchSettings)
        writer.name("waitingForBackendMove")
        booleanAdapter.toJson(writer, `value_`.waitingForBackendMove)
        writer.name("rewardMatch")
        booleanAdapter.toJson(writer, `value_`.rewardMatch)
        // Closes the object; the writer's own state checks throw if a delegate left a nested value
        // unfinished.
        writer.endObject()
    }
}
