/*
 * Converts CustomCardOpenData to and from JSON with keys url and trackingId. Reading fails unless
 * url is present and non-null. trackingId may be absent or null, and both cases read as null.
 * Unknown keys are skipped, and a repeated key keeps its last value.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
internal class CustomCardOpenDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<CustomCardOpenData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("url", "trackingId")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "url")

    /**
     * This separate nullable adapter accepts a JSON null for trackingId instead of raising
     * unexpectedNull as url does.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "trackingId")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("CustomCardOpenData").append(')')
    }

    override fun fromJson(reader: JsonReader): CustomCardOpenData {
        var url: String? = null
        var trackingId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> url = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("url", "url", reader)
                1 -> trackingId = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return CustomCardOpenData(
                url = url ?: throw Util.missingProperty("url", "url", reader),
                trackingId = trackingId
        )
    }

    override fun toJson(writer: JsonWriter, value_: CustomCardOpenData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("trackingId")
        // A null trackingId is passed to the writer. With Moshi's default of not serializing
        // nulls, the trackingId key is then omitted.
        nullableStringAdapter.toJson(writer, value_.trackingId)
        writer.endObject()
    }
}
