/*
 * Reads and writes an InitGameMessage as a JSON object with "type" and "data" keys, handing each
 * value to an adapter taken from the Moshi instance at construction. fromJson collects both fields
 * in any order and skips unknown keys. It then builds the message, throwing if either key is
 * absent or holds JSON null. toJson always writes the same two keys, in the order "type" then
 * "data".
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.InitData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class InitGameMessageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<InitGameMessage>() {
    /**
     * The key order here fixes the indices selectName returns: 0 for "type", 1 for "data", and -1
     * for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")

    private val initDataAdapter: JsonAdapter<InitData> = moshi.adapter(InitData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(InitGameMessage)"

    override fun fromJson(reader: JsonReader): InitGameMessage {
        var type: MessageType? = null
        var data_: InitData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice simply overwrites the earlier value, so the last occurrence
            // wins.
            when (reader.selectName(options)) {
                0 -> type =
                    messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> data_ = initDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Both the name and its value must be consumed so the loop can continue. For
                    // example, {"type":…,"extra":1,"data":…} still parses.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run only after the whole object is read, so an absent key fails
        // here, not inside the loop.
        return InitGameMessage(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: InitGameMessage?) {
        // This adapter rejects null outright, so callers writing a possibly-null value need
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("data")
        initDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
