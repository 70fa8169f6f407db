/*
 * Converts MoveInMessage to and from a two-field JSON object. "type" goes through a MessageType
 * adapter and "data" through a MoveInData adapter, both obtained from the Moshi passed to the
 * constructor. Parsing loops over the keys in whatever order they arrive, keeps each recognised
 * value in a nullable local and discards unrecognised ones. Construction waits until the object is
 * closed, and serialization emits the two keys in a fixed order.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MoveInData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class)
class MoveInMessageJsonAdapter(moshi: Moshi) : JsonAdapter<MoveInMessage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type",
            "data")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
            moshi.adapter(MessageType::class.java, emptySet(), "type")

    private val moveInDataAdapter: JsonAdapter<MoveInData> =
            moshi.adapter(MoveInData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(${"MoveInMessage"})"

    override fun fromJson(reader: JsonReader): MoveInMessage {
        var type: MessageType? = null
        var data_: MoveInData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the value under "type" or "data" is JSON null, unexpectedNull throws at once,
                // reporting both the property name and the JSON key.
                0 -> type = messageTypeAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("type", "type", reader)
                1 -> data_ = moveInDataAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both keys are required: for example, an object holding only "type" leaves data_ null, so
        // missingProperty throws for "data".
        return MoveInMessage(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MoveInMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("data")
        moveInDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
