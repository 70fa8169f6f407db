/*
 * Converts between JSON objects and GameInfoData by handing each of the six fields to a Moshi
 * adapter for its type, built once in the constructor. fromJson reads keys in any order into
 * nullable locals. If waitingForBackendMove was present, it then calls the ordinary constructor.
 * If it was absent, it calls Kotlin's default-arguments constructor, found by reflection and
 * cached. toJson writes the six fields back in a fixed order. Absent or null required fields raise
 * Moshi errors instead of producing a partial object.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class GameInfoDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameInfoData>() {
    /**
     * selectName returns a key's index in this list, so the when branches 0 to 5 must keep this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("players", "settings",
        "backendMoves", "finished", "expectedMoveCount", "waitingForBackendMove")

    private val listOfOutgoingPlayerAdapter: JsonAdapter<List<OutgoingPlayer>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, OutgoingPlayer::class.java),
            emptySet(), "players")

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "settings")

    private val listOfMoveAdapter: JsonAdapter<List<Move>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Move::class.java),
            emptySet(), "backendMoves")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "finished")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "expectedMoveCount")

    @Volatile
    private var constructorRef: Constructor<GameInfoData>? = null

    /**
     * Capacity 34 is exactly the built text's length: 21 + 12 + 1 characters.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("GameInfoData").append(')')
    }

    override fun fromJson(reader: JsonReader): GameInfoData {
        var players: List<OutgoingPlayer>? = null
        var settings: Map<String, Any?>? = null
        var backendMoves: List<Move>? = null
        var finished: Boolean? = null
        var expectedMoveCount: Int? = null
        var waitingForBackendMove: Boolean? = false
        // Bit 5 is cleared once waitingForBackendMove has been read; otherwise its default applies.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their values, nested or not; a
            // repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required field fails at once via unexpectedNull rather
                    // than at the end.
                    players = listOfOutgoingPlayerAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("players", "players", reader)
                }
                1 -> {
                    settings = mapOfStringAnyAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("settings", "settings", reader)
                }
                2 -> {
                    backendMoves = listOfMoveAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("backendMoves", "backendMoves", reader)
                }
                3 -> {
                    finished = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("finished", "finished", reader)
                }
                4 -> {
                    expectedMoveCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("expectedMoveCount", "expectedMoveCount", reader)
                }
                5 -> {
                    waitingForBackendMove = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("waitingForBackendMove", "waitingForBackendMove",
                            reader)
                    // Example: -1 (0xffffffff) and 0xffffffdf gives 0xffffffdf, the value the
                    // check after endObject looks for.
                    mask = mask and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // Only bit 5 can change, so mask is either -1 or 0xffffffdf. The latter means every
        // defaultable field was supplied and the ordinary constructor suffices.
        if (mask == 0xffffffdf.toInt()) {
            return GameInfoData(
                players = players ?: throw Util.missingProperty("players", "players", reader),
                settings = settings ?: throw Util.missingProperty("settings", "settings", reader),
                backendMoves = backendMoves ?: throw Util.missingProperty("backendMoves",
                    "backendMoves", reader),
                finished = finished ?: throw Util.missingProperty("finished", "finished", reader),
                expectedMoveCount = expectedMoveCount ?: throw Util.missingProperty("expectedMoveCount",
                    "expectedMoveCount", reader),
                waitingForBackendMove = waitingForBackendMove!!
            )
        } else {
            // Kotlin's default-arguments constructor takes the six fields, then the int bit mask
            // and a marker. A set bit i makes parameter i use its default, so with mask -1, bit 5
            // makes waitingForBackendMove take its declared default.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<GameInfoData> =
                this.constructorRef ?: GameInfoData::class.java.getDeclaredConstructor(
                    List::class.java,
                    Map::class.java,
                    List::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // Required fields are still checked here, so a missing one throws before newInstance
            // runs.
            return localConstructor.newInstance(
                players ?: throw Util.missingProperty("players", "players", reader),
                settings ?: throw Util.missingProperty("settings", "settings", reader),
                backendMoves ?: throw Util.missingProperty("backendMoves", "backendMoves", reader),
                finished ?: throw Util.missingProperty("finished", "finished", reader),
                expectedMoveCount ?: throw Util.missingProperty("expectedMoveCount", "expectedMoveCount",
                    reader),
                waitingForBackendMove,
                mask,
                null
            )
        }
    }

    /**
     * Takes non-null input only. All six fields are always written, so the output carries
     * waitingForBackendMove and reads back through the ordinary-constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: GameInfoData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("players")
        listOfOutgoingPlayerAdapter.toJson(writer, value_.players)
        writer.name("settings")
        // Values in settings go through Moshi's adapter for Any, so each is written according to
        // its runtime type.
        mapOfStringAnyAdapter.toJson(writer, value_.settings)
        writer.name("backendMoves")
        listOfMoveAdapter.toJson(writer, value_.backendMoves)
        writer.name("finished")
        booleanAdapter.toJson(writer, value_.finished)
        writer.name("expectedMoveCount")
        intAdapter.toJson(writer, value_.expectedMoveCount)
        writer.name("waitingForBackendMove")
        booleanAdapter.toJson(writer, value_.waitingForBackendMove)
        writer.endObject()
    }
}
