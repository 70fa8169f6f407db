/*
 * Streams an OnlineCount to and from a JSON object holding one activeCount field, reading it
 * through an Int adapter and rejecting null or absent values.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [OnlineCount]; `activeCount` is required.
 */
class OnlineCountJsonAdapter(moshi: Moshi) : JsonAdapter<OnlineCount>() {

    private val options = JsonReader.Options.of("activeCount")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "activeCount")

    override fun fromJson(reader: JsonReader): OnlineCount {
        var activeCount: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Only index 0 matches; any other key gives -1 and is skipped together with its value,
            // so extra fields are ignored.
            when (reader.selectName(options)) {
                0 -> activeCount = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("activeCount", "activeCount", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing activeCount throws missingProperty here, whereas an explicit null already
        // threw unexpectedNull inside the loop.
        return OnlineCount(
            activeCount = activeCount ?: throw Util.missingProperty("activeCount", "activeCount", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: OnlineCount?) {
        // A null root value throws instead of writing null; wrap the adapter with nullSafe for
        // that.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("activeCount")
        intAdapter.toJson(writer, value.activeCount)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OnlineCount)"
}
