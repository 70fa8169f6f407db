/*
 * Converts ButtonClickMessage to and from a JSON object with keys type and data, and hands each
 * value to the adapter Moshi supplies for its type. Reading collects both fields in any order and
 * skips unknown keys. It builds the message only after the object closes, so a missing or null
 * field fails the whole read.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi finds this adapter by its class name and creates it reflectively, so no direct use of it
 * appears.
 */
@Suppress("unused")
internal class ButtonClickMessageJsonAdapter(moshi: Moshi) :
        JsonAdapter<ButtonClickMessage>() {

    /**
     * selectName below returns an index in this order: 0 for type and 1 for data.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
            moshi.adapter<MessageType>(MessageType::class.java, emptySet(), "type")

    private val buttonClickDataAdapter: JsonAdapter<ButtonClickData> =
            moshi.adapter<ButtonClickData>(ButtonClickData::class.java, emptySet(), "data")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ButtonClickMessage").append(')')
    }

    override fun fromJson(reader: JsonReader): ButtonClickMessage {
        var type: MessageType? = null
        var data: ButtonClickData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> type = messageTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> data = buttonClickDataAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("data_", "data", reader)
            }
        }
        reader.endObject()
        // An explicit JSON null fails earlier at the field through unexpectedNull. An absent key
        // fails here through missingProperty.
        return ButtonClickMessage(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                data = data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ButtonClickMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("data")
        buttonClickDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
