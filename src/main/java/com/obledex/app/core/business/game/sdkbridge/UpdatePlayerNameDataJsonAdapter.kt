/*
 * Reads and writes UpdatePlayerNameData as a JSON object holding an "index" integer and a "name"
 * string, using Int and String adapters obtained from Moshi once at construction. fromJson
 * collects fields in any order into nullable locals and builds the object only after the closing
 * brace. toJson always writes index first, then name.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UpdatePlayerNameDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdatePlayerNameData>() {
    /**
     * The positions here are what selectName returns: 0 for "index" and 1 for "name", while -1
     * stands for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("index", "name")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "index")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    public override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("UpdatePlayerNameData").append(')')
    }

    public override fun fromJson(reader: JsonReader): UpdatePlayerNameData {
        var index: Int? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, whereas an absent key fails only after
                // endObject; if a key repeats, its last value wins.
                0 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index",
                    "index", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                    "name", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"name":"x"}, index is still null at this point, so missingProperty throws for
        // "index".
        return UpdatePlayerNameData(
            index = index ?: throw Util.missingProperty("index", "index", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: UpdatePlayerNameData?): Unit {
        // Null values are refused outright, so callers who need nullable output must wrap the
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
