/*
 * Maps GameReadyMessage to and from a JSON object with "type" and "data", using the Moshi adapters
 * for those field types. fromJson scans the keys in any order, skips unknown ones and throws if
 * either value is null or absent; toJson always writes type before data.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.GameReadyData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GameReadyMessageJsonAdapter(moshi: Moshi) : JsonAdapter<GameReadyMessage>() {
    /**
     * Index 0 is "type" and index 1 is "data", which the when in fromJson relies on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")

    private val gameReadyDataAdapter: JsonAdapter<GameReadyData> =
        moshi.adapter(GameReadyData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(GameReadyMessage)"

    override fun fromJson(reader: JsonReader): GameReadyMessage {
        reader.beginObject()
        var type: MessageType? = null
        var data: GameReadyData? = null
        while (reader.hasNext()) {
            // selectName returns -1 for an unlisted key and leaves it unread, so skipName and
            // skipValue drop it along with its value.
            when (reader.selectName(options)) {
                0 -> type = messageTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                // A JSON null for "data" throws at once; a repeated "data" key replaces the
                // earlier value.
                1 -> data = gameReadyDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key missing from the object leaves its local null, which throws here.
        return GameReadyMessage(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            data = data ?: throw Util.missingProperty("data_", "data", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: GameReadyMessage?) {
        // Calling this with null throws; callers with nullable values should wrap the adapter in
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("data")
        gameReadyDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
