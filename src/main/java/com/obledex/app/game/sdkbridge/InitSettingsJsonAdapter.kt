/*
 * Reads and writes an InitSettings message as a JSON object with "type" and "data" keys. The
 * nested data object is passed to the InitSettingsData adapter that Moshi resolves, so its
 * defaults and required-key rules apply inside "data". fromJson accepts the keys in any order and
 * drops unknown ones. It throws when a key is absent or null, and toJson writes "type" before
 * "data".
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class InitSettingsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<InitSettings>() {
    /**
     * The position in this list is the index matched in the when below: 0 for "type", 1 for
     * "data".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")

    private val initSettingsDataAdapter: JsonAdapter<InitSettingsData> =
        moshi.adapter(InitSettingsData::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(InitSettings)"

    override fun fromJson(reader: JsonReader): InitSettings {
        var type: MessageType? = null
        var data_: InitSettingsData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type =
                    messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                // A failure in the nested adapter, such as a missing locale, propagates out of
                // this call unchanged.
                1 -> data_ = initSettingsDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // If a key was repeated, the last value read is the one used here.
        return InitSettings(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: InitSettings?) {
        // A null message cannot be written without wrapping the adapter in nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("data")
        initSettingsDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
