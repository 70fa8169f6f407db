/*
 * Converts SoundCompleteMessage to and from a JSON object with "type" and "data" keys, passing
 * each value to the adapter Moshi supplies for its type. fromJson gathers both keys, in any order,
 * into nullable locals. It checks them only after the object closes, so a message is built only
 * when both are present. toJson writes "type" before "data".
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SoundCompleteData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundCompleteMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundCompleteMessage>() {
    /**
     * The order of this list sets the selectName indices: 0 is "type" and 1 is "data".
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "data"
    )
    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")
    private val soundCompleteDataAdapter: JsonAdapter<SoundCompleteData> =
        moshi.adapter(SoundCompleteData::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): SoundCompleteMessage {
        var type: MessageType? = null
        var data: SoundCompleteData? = null
        reader.beginObject()
        while(reader.hasNext()) {
            when(reader.selectName(options)) {
                0 -> {
                    type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader
                    )
                }
                1 -> {
                    // A literal null for "data" fails here with unexpectedNull. An absent key
                    // fails later with missingProperty. The error names the property "data_" and
                    // the JSON key "data".
                    data = soundCompleteDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "data_",
                        "data",
                        reader
                    )
                }
                -1 -> {
                    // Unrecognised keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after endObject. For example, {"data":{...}} with no "type" reaches
        // this line and throws missingProperty for type.
        if(type == null) {
            throw Util.missingProperty("type", "type", reader)
        }
        if(data == null) {
            throw Util.missingProperty("data_", "data", reader)
        }
        return SoundCompleteMessage(
            type = type,
            data = data
        )
    }

    override fun toJson(writer: JsonWriter, value: SoundCompleteMessage?) {
        // toJson accepts only non-null values, so callers needing null output must wrap this
        // adapter with nullSafe().
        if(value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value.type)
        writer.name("data")
        soundCompleteDataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    /**
     * 42 is the exact length of the result: 21 + 20 + 1 characters.
     */
    override fun toString() = buildString(42) {
        append("GeneratedJsonAdapter(").append("SoundCompleteMessage").append(')')
    }

}
