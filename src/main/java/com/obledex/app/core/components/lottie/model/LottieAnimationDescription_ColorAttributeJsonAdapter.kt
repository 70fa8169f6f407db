/*
 * Reads and writes a ColorAttribute as a JSON object with exactly two required string keys,
 * "keyPath" and "color". Keys outside these two are skipped on read. A null for either key, or a
 * missing key, ends parsing with a Moshi error.
 */
package com.obledex.app.core.components.lottie.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LottieAnimationDescription_ColorAttributeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LottieAnimationDescription.ColorAttribute>() {

    /**
     * The index of each name here is the value that selectName returns in the when branches of
     * fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("keyPath", "color")

    /**
     * This single non-null String adapter reads and writes both keys. Its "keyPath" label only
     * tags the adapter request.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "keyPath"
    )

    override fun toString(): String = "GeneratedJsonAdapter(LottieAnimationDescription.ColorAttribute)"

    override fun fromJson(reader: JsonReader): LottieAnimationDescription.ColorAttribute {
        var _keyPath: String? = null
        var _color: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the last value wins. A JSON null throws at once instead of
                // being treated as absent.
                0 -> _keyPath = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("keyPath", "keyPath", reader)
                1 -> _color = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("color", "color", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // Missing keys are detected only here, after the whole object has been consumed.
        return LottieAnimationDescription.ColorAttribute(
            keyPath = _keyPath ?: throw Util.missingProperty("keyPath", "keyPath", reader),
            color = _color ?: throw Util.missingProperty("color", "color", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LottieAnimationDescription.ColorAttribute?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both fields are written in a fixed order, with the nullSafe() rule above applying to the
        // object itself.
        writer.beginObject()
        writer.name("keyPath")
        stringAdapter.toJson(writer, value_.keyPath)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.endObject()
    }
}
