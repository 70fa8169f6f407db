/*
 * Reads and writes DisplayMessageMessage as a JSON object with the keys "type" and "data", passing
 * each value to the adapter Moshi returns for its type. fromJson gathers both values in nullable
 * locals, accepting the keys in any order, and builds the message only after the object ends;
 * toJson writes type first, then data.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.DisplayMessageData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DisplayMessageMessageJsonAdapter(moshi: Moshi) : JsonAdapter<DisplayMessageMessage>() {
    /**
     * The index order here (0 for "type", 1 for "data") must match the branches of the when in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")

    private val displayMessageDataAdapter: JsonAdapter<DisplayMessageData> =
        moshi.adapter(DisplayMessageData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(DisplayMessageMessage)"

    override fun fromJson(reader: JsonReader): DisplayMessageMessage {
        reader.beginObject()
        var type: MessageType? = null
        var data: DisplayMessageData? = null
        while (reader.hasNext()) {
            // selectName gives -1 for a key not in options and leaves that key unread, so skipName
            // and then skipValue are both needed to drop it; a repeated key overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                // A JSON null is refused here with a JsonDataException, so a null value is never
                // stored.
                0 -> type = messageTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> data = displayMessageDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared ends here with missingProperty, so {"type": ...} alone fails
        // on data.
        return DisplayMessageMessage(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            data = data ?: throw Util.missingProperty("data_", "data", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: DisplayMessageMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("data")
        displayMessageDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
