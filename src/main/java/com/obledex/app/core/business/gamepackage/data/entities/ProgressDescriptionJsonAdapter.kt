/*
 * Converts ProgressDescription to and from a JSON object with three required integer keys. Unknown
 * keys are skipped. A property that is null or absent throws, so every successful read yields all
 * three values. There are no defaults, so no mask and no reflective constructor are needed. toJson
 * writes the keys in the same fixed order.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProgressDescriptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProgressDescription>() {
    private val options: JsonReader.Options = JsonReader.Options.of("match", "winfactor",
        "streakbonus")

    /**
     * One primitive int adapter serves all three fields. Its third argument only names the first
     * of them.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "match")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ProgressDescription").append(')')
    }

    override fun fromJson(reader: JsonReader): ProgressDescription? {
        // Nullable locals record whether each key was seen; null after the loop means absent.
        var match: Int? = null
        var winfactor: Int? = null
        var streakbonus: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    match = intAdapter.fromJson(reader)
                    // An explicit JSON null throws here with the property name and path.
                    if (match == null) {
                        throw Util.unexpectedNull("match", "match", reader)
                    }
                }
                1 -> {
                    winfactor = intAdapter.fromJson(reader)
                    if (winfactor == null) {
                        throw Util.unexpectedNull("winfactor", "winfactor", reader)
                    }
                }
                2 -> {
                    streakbonus = intAdapter.fromJson(reader)
                    if (streakbonus == null) {
                        throw Util.unexpectedNull("streakbonus", "streakbonus", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Any key missing from the object throws missingProperty instead of taking a default.
        return ProgressDescription(
            match = match ?: throw Util.missingProperty("match", "match", reader),
            winfactor = winfactor ?: throw Util.missingProperty("winfactor", "winfactor", reader),
            streakbonus = streakbonus ?: throw Util.missingProperty("streakbonus", "streakbonus", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProgressDescription?) {
        // Null input is rejected; wrap with nullSafe() to support it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("match")
        intAdapter.toJson(writer, value.match)
        writer.name("winfactor")
        intAdapter.toJson(writer, value.winfactor)
        writer.name("streakbonus")
        intAdapter.toJson(writer, value.streakbonus)
        writer.endObject()
    }
}
