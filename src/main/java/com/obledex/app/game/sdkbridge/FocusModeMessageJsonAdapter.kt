/*
 * Converts FocusModeMessage to and from a two-key JSON object, using the Moshi adapters for
 * MessageType and FocusModeData. Keys may come in any order and unknown keys are skipped, but both
 * "type" and "data" must be present and non-null or fromJson throws.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.FocusModeData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FocusModeMessageJsonAdapter(moshi: Moshi) : JsonAdapter<FocusModeMessage>() {
    /**
     * Positions in this list are the indices that selectName returns and the when in fromJson
     * matches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")

    private val focusModeDataAdapter: JsonAdapter<FocusModeData> =
        moshi.adapter(FocusModeData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(FocusModeMessage)"

    override fun fromJson(reader: JsonReader): FocusModeMessage {
        reader.beginObject()
        var type: MessageType? = null
        var data: FocusModeData? = null
        while (reader.hasNext()) {
            // For an unmatched key selectName returns -1 without reading the name, so the name and
            // its value are skipped in turn.
            when (reader.selectName(options)) {
                // If "type" appears twice, the last value wins, and a JSON null is rejected at
                // once.
                0 -> type = messageTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> data = focusModeDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Null locals here mean the key was absent, which throws instead of building a partial
        // message.
        return FocusModeMessage(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            data = data ?: throw Util.missingProperty("data_", "data", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: FocusModeMessage?) {
        // Only non-null values are accepted; a nullable field needs the adapter wrapped with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("data")
        focusModeDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
