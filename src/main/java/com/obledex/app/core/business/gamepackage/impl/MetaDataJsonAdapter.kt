/*
 * Converts MetaData to and from a JSON object holding a numeric timestamp and a language string,
 * in the style of a Moshi generated adapter. Key names are matched against a prebuilt options
 * table, and each value is handed to a Long or String adapter from the supplied Moshi instance.
 * Reading collects both fields and builds MetaData only after the object closes, while writing
 * always emits both keys in a fixed order.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MetaDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MetaData>() {
    /**
     * The order sets the indexes that selectName returns, 0 for timestamp and 1 for language.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "language")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType!!,
        emptySet(), "timestamp")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "language")

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("MetaData").append(')')
    }

    override fun fromJson(reader: JsonReader): MetaData {
        var timestamp: Long? = null
        var language: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here instead of leaving the field unset.
                0 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
                1 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
                        "language", reader)
                -1 -> {
                    // Unknown keys are dropped together with their values, so {"extra":1} is
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MetaData(timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
                language ?: throw Util.missingProperty("language", "language", reader)
                )
    }

    override fun toJson(writer: JsonWriter, value: MetaData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestamp")
        longAdapter.toJson(writer, value.timestamp)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.endObject()
    }
}
