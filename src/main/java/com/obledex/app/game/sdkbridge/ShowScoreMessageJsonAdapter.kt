/*
 * Reads and writes ShowScoreMessage as a JSON object with a single "type" key. The enum value is
 * handed to the MessageType adapter that Moshi supplies. Unlike the sound message adapters,
 * fromJson never fails on an absent key.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShowScoreMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShowScoreMessage>() {
    /**
     * The position in this list fixes the selectName result: 0 means "type" and -1 means any other
     * name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): ShowScoreMessage {
        var type: MessageType? = null
        reader.beginObject()
        while(reader.hasNext()) {
            when(reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is rejected here instead of being treated as absent.
                    // If "type" appears twice, the last value wins.
                    type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader
                    )
                }
                -1 -> {
                    // Unknown keys and their values are both consumed, so extra fields from the
                    // sender do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "type" falls back to the constructor's default
        return if(type != null) {
            ShowScoreMessage(
                type = type,
            )
        } else {
            ShowScoreMessage()
        }
    }

    override fun toJson(writer: JsonWriter, value: ShowScoreMessage?) {
        if(value == null) {
            // Null values have to be handled by a nullSafe() wrapper around this adapter.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value.type)
        writer.endObject()
    }

    /**
     * The capacity of 38 equals the length of the finished string (21 + 16 + 1 characters).
     */
    override fun toString() = buildString(38) {
        append("GeneratedJsonAdapter(").append("ShowScoreMessage").append(')')
    }

}
