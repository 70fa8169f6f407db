/*
 * Reads and writes Tournament.Localization as a JSON object with one required string field,
 * promotion, using Moshi's streaming reader and writer. fromJson collects the field into a local,
 * skips unknown keys, and builds the object only after the JSON object closes. toJson always
 * writes that single field.
 */
package com.obledex.app.feature.tournament.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Tournament_LocalizationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Tournament.Localization>() {
    /**
     * selectName returns 0 for promotion and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("promotion")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "promotion")

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("Tournament.Localization").append(')')
        }

    override fun fromJson(reader: JsonReader): Tournament.Localization {
        var promotion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for promotion fails at once instead of counting as an
                // absent key.
                0 -> promotion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "promotion", "promotion", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, construction fails with a missing-property error; a repeated
        // key keeps its last value.
        return Tournament.Localization(
            promotion = promotion ?: throw Util.missingProperty("promotion", "promotion", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Tournament.Localization?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("promotion")
        stringAdapter.toJson(writer, value_.promotion)
        writer.endObject()
    }
}
