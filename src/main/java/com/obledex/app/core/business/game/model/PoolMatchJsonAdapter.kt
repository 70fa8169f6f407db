/*
 * Converts PoolMatch to and from JSON with Moshi. fromJson matches each key against a fixed name
 * list and keeps each value in a local variable. It records in a bit mask which defaulted
 * parameters were read. It then calls either the primary constructor or Kotlin's reflective
 * defaults constructor. toJson writes the twelve constructor fields in the same fixed order.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchPlayer
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class PoolMatchJsonAdapter(moshi: Moshi) : JsonAdapter<PoolMatch>() {

    /**
     * This order fixes the index selectName returns: 0 is matchId through 11 rewardMatch, matching
     * the when branches in fromJson, so reordering must change both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "matchId", "round", "gameId", "gameVersion",
        "poolDate", "players", "challengeId",
        "language", "region", "settings",
        "opponentIsOnline", "rewardMatch"
    )

    /**
     * Adapters are chosen by type rather than field: stringAdapter serves matchId, gameId and
     * gameVersion, and nullableStringAdapter serves challengeId and language.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "matchId")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "round")
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "poolDate")
    private val listOfCreateMatchPlayerAdapter: JsonAdapter<List<CreateMatchPlayer>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, CreateMatchPlayer::class.java),
            emptySet(),
            "players"
        )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "challengeId")
    private val nullableRegionAdapter: JsonAdapter<Region?> = moshi.adapter(Region::class.java, emptySet(), "region")
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(),
            "settings"
        )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "opponentIsOnline")

    override fun toString(): String = "GeneratedJsonAdapter(PoolMatch)"

    override fun fromJson(reader: JsonReader): PoolMatch {
        reader.beginObject()
        var matchId: String? = null
        var round: Int? = null
        var gameId: String? = null
        var gameVersion: String? = null
        var poolDate: Date? = null
        var players: List<CreateMatchPlayer>? = null
        var challengeId: String? = null
        var language: String? = null
        var region: Region? = null
        var settings: Map<String, Any?>? = null
        // The booleans start as false so the primary-constructor path always has a value; when a
        // key was absent, the value passed is ignored because its mask bit stays set.
        var opponentIsOnline: Boolean? = false
        var rewardMatch: Boolean? = false

        // Each cleared bit marks a parameter with a default value that was read from JSON
        var mask = -1
        // Keys may come in any order or repeat; a later duplicate overwrites the earlier value and
        // clears the same bit again, and an unknown key returns -1 and is skipped with its value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws unexpectedNull here, while an
                // absent key is caught after the loop by missingProperty, so the two cases give
                // different errors.
                0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId", "matchId", reader)
                1 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round", "round", reader)
                2 -> gameId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId", "gameId", reader)
                3 -> gameVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameVersion", "gameVersion", reader)
                4 -> poolDate = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("poolDate", "poolDate", reader)
                5 -> players = listOfCreateMatchPlayerAdapter.fromJson(reader) ?: throw Util.unexpectedNull("players", "players", reader)
                // challengeId is nullable and has no default, so it needs no mask bit, and null or
                // absent both yield null.
                6 -> challengeId = nullableStringAdapter.fromJson(reader)
                // Bit n matches constructor parameter index n: language is parameter 7, so 0x80 is
                // 1 shl 7; region 8 gives 0x100, and so on up to rewardMatch 11 with 0x800.
                7 -> { language = nullableStringAdapter.fromJson(reader); mask = mask and 0x80.inv() }
                8 -> { region = nullableRegionAdapter.fromJson(reader); mask = mask and 0x100.inv() }
                9 -> { settings = nullableMapOfStringAnyAdapter.fromJson(reader); mask = mask and 0x200.inv() }
                10 -> { opponentIsOnline = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("opponentIsOnline", "opponentIsOnline", reader); mask = mask and 0x400.inv() }
                11 -> { rewardMatch = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardMatch", "rewardMatch", reader); mask = mask and 0x800.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }

        reader.endObject()

        // All parameters with default values were present
        return if (mask == -3969) {
            // The bits 0x80 to 0x800 sum to 0xF80 = 3968, and -1 with those cleared is -3969; mask
            // equals that only when all five were read, so the plain constructor gets every value.
            PoolMatch(
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round = round ?: throw Util.missingProperty("round", "round", reader),
                gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                gameVersion = gameVersion ?: throw Util.missingProperty("gameVersion", "gameVersion", reader),
                poolDate = poolDate ?: throw Util.missingProperty("poolDate", "poolDate", reader),
                players = players ?: throw Util.missingProperty("players", "players", reader),
                challengeId = challengeId,
                language = language,
                region = region,
                settings = settings,
                opponentIsOnline = opponentIsOnline!!,
                rewardMatch = rewardMatch!!,
            )
        } else {
            // Uses the synthetic constructor taking the twelve parameters plus the int mask and a
            // DefaultConstructorMarker; each set bit makes it use that parameter's declared
            // default. For example, only rewardMatch absent leaves mask -3969 or 0x800, so
            // rewardMatch becomes false whatever value is passed. Bits 0 to 6 stay set but belong
            // to parameters without defaults, so they have no effect.
            val constructorRef = this.constructorRef
                ?: PoolMatch::class.java.getDeclaredConstructor(
                    String::class.java, Int::class.java, String::class.java, String::class.java,
                    Date::class.java, List::class.java, String::class.java,
                    String::class.java, Region::class.java, Map::class.java,
                    Boolean::class.java, Boolean::class.java,
                    Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }

            // The required-field checks repeat on this path, and the trailing null fills the
            // marker slot.
            constructorRef.newInstance(
                matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                round ?: throw Util.missingProperty("round", "round", reader),
                gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                gameVersion ?: throw Util.missingProperty("gameVersion", "gameVersion", reader),
                poolDate ?: throw Util.missingProperty("poolDate", "poolDate", reader),
                players ?: throw Util.missingProperty("players", "players", reader),
                challengeId,
                language,
                region,
                settings,
                opponentIsOnline,
                rewardMatch,
                mask,
                null
            )
        }
    }

    /**
     * Volatile makes a constructor stored by one thread visible to others; concurrent first calls
     * may each look it up, and either result is the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<PoolMatch>? = null

    /**
     * Nullable fields are written too; whether nulls appear in the output depends on the writer's
     * settings. Body properties such as groupId and finished are not written, so reading the JSON
     * back gives them their initial values.
     */
    override fun toJson(writer: JsonWriter, value_: PoolMatch?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("matchId")
        stringAdapter.toJson(writer, value_.matchId)
        writer.name("round")
        intAdapter.toJson(writer, value_.round)
        writer.name("gameId")
        stringAdapter.toJson(writer, value_.gameId)
        writer.name("gameVersion")
        stringAdapter.toJson(writer, value_.gameVersion)
        writer.name("poolDate")
        dateAdapter.toJson(writer, value_.poolDate)
        writer.name("players")
        listOfCreateMatchPlayerAdapter.toJson(writer, value_.players)
        writer.name("challengeId")
        nullableStringAdapter.toJson(writer, value_.challengeId)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("region")
        nullableRegionAdapter.toJson(writer, value_.region)
        writer.name("settings")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.settings)
        writer.name("opponentIsOnline")
        booleanAdapter.toJson(writer, value_.opponentIsOnline)
        writer.name("rewardMatch")
        booleanAdapter.toJson(writer, value_.rewardMatch)
        writer.endObject()
    }
}
