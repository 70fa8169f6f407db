/*
 * Maps MoveOutMessage onto a JSON object with exactly the keys "type" and "data" when writing.
 * When reading, it accepts such an object and ignores any extra keys. The Moshi instance given to
 * the constructor supplies the per-field adapters once, and they are reused for every call. A
 * duplicate key is not an error: the later value replaces the earlier one.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class)
class MoveOutMessageJsonAdapter(moshi: Moshi) : JsonAdapter<MoveOutMessage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type",
            "data")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
            moshi.adapter(MessageType::class.java, emptySet(), "type")

    private val moveOutDataAdapter: JsonAdapter<MoveOutData> =
            moshi.adapter(MoveOutData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(${"MoveOutMessage"})"

    override fun fromJson(reader: JsonReader): MoveOutMessage {
        var type: MessageType? = null
        var data_: MoveOutData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Branch numbers are positions in options, so reordering the names there would send
            // values to the wrong adapter.
            when (reader.selectName(options)) {
                0 -> type = messageTypeAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("type", "type", reader)
                1 -> data_ = moveOutDataAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Construction happens only after endObject, so the reader has consumed the whole object
        // even when a required key is missing and missingProperty throws.
        return MoveOutMessage(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MoveOutMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("data")
        moveOutDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
