/*
 * Converts between NewsVersion and a JSON object holding one integer, version. fromJson loops over
 * the object's names, takes version, skips anything else, and requires version to have appeared.
 * toJson refuses null and writes the single field.
 */
package com.obledex.app.feature.news.data.repository

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Moshi adapter for [NewsVersion], reading and writing the `version` property. */
class NewsVersionJsonAdapter(moshi: Moshi) : JsonAdapter<NewsVersion>() {
    /**
     * Index 0 of this option list is what selectName returns for version; unknown names give -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("version")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType, emptySet(), "version"
    )

    override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(").append("NewsVersion").append(')') }

    override fun fromJson(reader: JsonReader): NewsVersion {
        var version: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for version throws here instead of silently leaving it
                // unset.
                0 -> version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "version",
                    "version",
                    reader
                )
                -1 -> {
                    // Skipping both the name and its value lets {"version": 3, "extra": [1]} still
                    // read as NewsVersion(3).
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When the key never appeared, version is still null and missingProperty is thrown; a
        // repeated key keeps its last value.
        return NewsVersion(
            version = version ?: throw Util.missingProperty("version", "version", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NewsVersion?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("version")
        intAdapter.toJson(writer, value.version)
        writer.endObject()
    }
}
