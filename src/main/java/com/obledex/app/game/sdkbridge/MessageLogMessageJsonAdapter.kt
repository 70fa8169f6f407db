/*
 * Reads and writes MessageLogMessage as a JSON object with "type" and "data" fields. Each field is
 * handled by a delegate adapter that the supplied Moshi provides at construction. fromJson takes
 * keys in any order, lets a repeated key overwrite the earlier value, skips unknown keys and
 * builds the message only after the closing brace. toJson writes "type" and then "data".
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MessageLogData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MessageLogMessageJsonAdapter(moshi: Moshi) : JsonAdapter<MessageLogMessage>() {
    /**
     * selectName returns a key's index in this list, 0 for "type" and 1 for "data", or -1 for an
     * unknown key, so the when branches below depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
            "data")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
            moshi.adapter(MessageType::class.java, emptySet(), "type")

    private val messageLogDataAdapter: JsonAdapter<MessageLogData> =
            moshi.adapter(MessageLogData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(${"MessageLogMessage"})"

    override fun fromJson(reader: JsonReader): MessageLogMessage {
        var type: MessageType? = null
        var data_: MessageLogData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = messageTypeAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("type", "type", reader)
                1 -> data_ = messageLogDataAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, so missingProperty throws instead of
        // building a partial message; an explicit JSON null has already failed through
        // unexpectedNull above.
        return MessageLogMessage(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MessageLogMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("data")
        messageLogDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
