/*
 * Converts CampaignData to and from a JSON object with the keys lastShown and lastConsumed,
 * passing each value to the Date or Boolean adapter obtained from the given Moshi. Reading accepts
 * keys in any order and skips unknown ones. It fails when a value is null or a key is absent.
 * Writing rejects a null CampaignData.
 */
package com.obledex.app.core.business.customcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.util.Date

/**
 * A [JsonAdapter] for [CampaignData].
 */
class CampaignDataJsonAdapter(moshi: Moshi) : JsonAdapter<CampaignData>() {
    /**
     * The order of the names matters: selectName returns 0 for lastShown, 1 for lastConsumed and
     * -1 for any other key, which matches the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("lastShown", "lastConsumed")
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "lastShown")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "lastConsumed")

    override fun toString(): String = "GeneratedJsonAdapter(CampaignData)"

    override fun fromJson(reader: JsonReader): CampaignData {
        var lastShown: Date? = null
        var lastConsumed: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null throws here right away. If a key is repeated, its later value
                // overwrites the earlier one.
                0 -> lastShown = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastShown", "lastShown", reader)
                1 -> lastConsumed = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lastConsumed", "lastConsumed", reader)
            }
        }
        reader.endObject()
        // Missing keys are detected only after the whole object has been read, and then
        // missingProperty is thrown.
        return CampaignData(
            lastShown = lastShown ?: throw Util.missingProperty("lastShown", "lastShown", reader),
            lastConsumed = lastConsumed ?: throw Util.missingProperty("lastConsumed", "lastConsumed", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CampaignData?) {
        if (value == null) {
            // Callers that need to write JSON null must wrap this adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lastShown")
        dateAdapter.toJson(writer, value.lastShown)
        writer.name("lastConsumed")
        booleanAdapter.toJson(writer, value.lastConsumed)
        writer.endObject()
    }
}
