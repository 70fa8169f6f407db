/*
 * Maps HapticFeedbackData to and from a JSON object with a single strength key, using Moshi's
 * primitive float adapter in both directions; unrecognized keys are ignored on read.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class HapticFeedbackDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HapticFeedbackData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("strength")

    /**
     * Reads a JSON number into a float, so 0.5 becomes 0.5f.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(
        Float::class.javaPrimitiveType,
        emptySet(), "strength")

    /**
     * Capacity 40 equals the built text's length (21 + 18 + 1).
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("HapticFeedbackData").append(')')
        }

    override fun fromJson(reader: JsonReader): HapticFeedbackData {
        var strength: Float? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Only strength matches (index 0); everything else is skipped with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null result fails through unexpectedNull, and repeated strength keys keep
                    // the last value.
                    strength = floatAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("strength", "strength", reader)
                }
            }
        }
        reader.endObject()
        // A missing strength throws only after the whole object has been consumed.
        return HapticFeedbackData(
            strength = strength ?: throw Util.missingProperty("strength", "strength", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: HapticFeedbackData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("strength")
        floatAdapter.toJson(writer, value_.strength)
        writer.endObject()
    }
}
