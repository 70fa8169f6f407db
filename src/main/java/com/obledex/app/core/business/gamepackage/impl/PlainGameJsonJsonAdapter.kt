/*
 * Reads and writes PlainGameJson as a JSON object with a single string field named json, using a
 * String adapter from the given Moshi instance. Reading skips other keys and requires json to be
 * present and non-null, while writing rejects a null value.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlainGameJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlainGameJson>() {
    /**
     * Index 0 from selectName means the key was json.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("json")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "json")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("PlainGameJson").append(')')
    }

    override fun fromJson(reader: JsonReader): PlainGameJson {
        var json: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> json = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("json", "json",
                        reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is checked after endObject, so {} fails as a missing property, while {"json":null}
        // has already failed as an unexpected null.
        return PlainGameJson(json ?: throw Util.missingProperty("json", "json", reader))
    }

    override fun toJson(writer: JsonWriter, value: PlainGameJson?) {
        // Nullable input must go through nullSafe() instead.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("json")
        stringAdapter.toJson(writer, value.json)
        writer.endObject()
    }
}
