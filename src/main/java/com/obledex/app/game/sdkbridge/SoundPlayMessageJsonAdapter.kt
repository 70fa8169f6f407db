/*
 * Serialises SoundPlayMessage as a JSON object with "type" and "data" keys, delegating each value
 * to an adapter obtained from Moshi. Parsing accepts the keys in any order, skips unknown ones,
 * and validates presence only after the closing brace. Writing emits "type" first, then "data".
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.PlaySoundData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SoundPlayMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SoundPlayMessage>() {
    /**
     * Index 0 from selectName maps to "type" and index 1 to "data". Reordering this list changes
     * which branch handles which key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "data"
    )
    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")
    private val playSoundDataAdapter: JsonAdapter<PlaySoundData> =
        moshi.adapter(PlaySoundData::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): SoundPlayMessage {
        var type: MessageType? = null
        var data: PlaySoundData? = null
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
                    // An explicit JSON null for "data" is rejected immediately. A repeated key
                    // simply overwrites the earlier value.
                    data = playSoundDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "data_",
                        "data",
                        reader
                    )
                }
                -1 -> {
                    // Any other key is consumed along with its value, so parsing continues past
                    // it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached with null only when a key never appeared. For instance, {"type":...} alone
        // throws missingProperty for data_ at the next check.
        if(type == null) {
            throw Util.missingProperty("type", "type", reader)
        }
        if(data == null) {
            throw Util.missingProperty("data_", "data", reader)
        }
        return SoundPlayMessage(
            type = type,
            data = data
        )
    }

    override fun toJson(writer: JsonWriter, value: SoundPlayMessage?) {
        // Writing null is refused here. A nullSafe() wrapper is needed to emit JSON null.
        if(value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value.type)
        writer.name("data")
        playSoundDataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    /**
     * 38 matches the result's length: 21 + 16 + 1 characters.
     */
    override fun toString() = buildString(38) {
        append("GeneratedJsonAdapter(").append("SoundPlayMessage").append(')')
    }

}
