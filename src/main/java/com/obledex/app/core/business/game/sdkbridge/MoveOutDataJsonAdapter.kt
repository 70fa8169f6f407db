/*
 * Converts a MoveOutData to and from a JSON object with the keys gameInfo, move and acknowledge,
 * passing each value to its own adapter taken from the Moshi instance. Reading accepts the keys in
 * any order and ignores unknown ones, but all three must be present and non-null, and the object
 * is built only once the closing brace has been consumed.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MoveOutDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MoveOutData>() {
    /**
     * selectName returns a key's position in this list, so the branches 0, 1 and 2 in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("gameInfo", "move", "acknowledge")

    private val gameInfoDataAdapter: JsonAdapter<GameInfoData> =
        moshi.adapter<GameInfoData>(
            GameInfoData::class.java,
            emptySet(),
            "gameInfo",
        )

    private val moveAdapter: JsonAdapter<Move> =
        moshi.adapter<Move>(Move::class.java, emptySet(), "move")

    private val acknowledgementAdapter: JsonAdapter<Acknowledgement> =
        moshi.adapter<Acknowledgement>(
            Acknowledgement::class.java,
            emptySet(),
            "acknowledge",
        )

    /**
     * The capacity of 33 is the exact length of the result: 21 characters of prefix, 11 for the
     * type name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("MoveOutData").append(')')
    }

    override fun fromJson(reader: JsonReader): MoveOutData {
        var gameInfo: GameInfoData? = null
        var move: Move? = null
        var acknowledge: Acknowledgement? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key is repeated, it is read again and the later value replaces the earlier one.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here, while an absent key fails later with a
                // missing-property error.
                0 ->
                    gameInfo =
                        gameInfoDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "gameInfo",
                            "gameInfo",
                            reader,
                        )
                1 ->
                    move =
                        moveAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "move",
                            "move",
                            reader,
                        )
                2 ->
                    acknowledge =
                        acknowledgementAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "acknowledge",
                            "acknowledge",
                            reader,
                        )
                -1 -> {
                    // When no name matches, selectName returns -1 and leaves the name unconsumed,
                    // so both the name and its value must be skipped to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object that holds only move and acknowledge ends here with a
        // missing-property error for gameInfo.
        return MoveOutData(
            gameInfo = gameInfo ?: throw Util.missingProperty("gameInfo", "gameInfo", reader),
            move = move ?: throw Util.missingProperty("move", "move", reader),
            acknowledge = acknowledge ?: throw Util.missingProperty("acknowledge", "acknowledge", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: MoveOutData?,
    ) {
        // A null value is rejected rather than written as JSON null; nullable values need the
        // nullSafe wrapper.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("gameInfo")
        gameInfoDataAdapter.toJson(writer, value.gameInfo)
        writer.name("move")
        moveAdapter.toJson(writer, value.move)
        writer.name("acknowledge")
        acknowledgementAdapter.toJson(writer, value.acknowledge)
        writer.endObject()
    }
}
