/*
 * Reads and writes a CustomImage as a JSON object with three required string keys: "keyPath", "id"
 * and "image". The shared string adapter handles all three, and unknown keys are skipped on read.
 * Both a null value and a missing key end parsing with a Moshi error naming the key.
 */
package com.obledex.app.core.components.lottie.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LottieAnimationDescription_CustomImageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LottieAnimationDescription.CustomImage>() {

    /**
     * The order here sets the selectName indices 0, 1 and 2 used in fromJson. Keep the two in step
     * when adding or moving a key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("keyPath", "id", "image")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "keyPath"
    )

    override fun toString(): String = "GeneratedJsonAdapter(LottieAnimationDescription.CustomImage)"

    /**
     * All three locals start as null. Any that is still null after the object closes becomes a
     * missing-property error, checked in the order keyPath, id, image.
     */
    override fun fromJson(reader: JsonReader): LottieAnimationDescription.CustomImage {
        var _keyPath: String? = null
        var _id: String? = null
        var _image: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> _keyPath = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("keyPath", "keyPath", reader)
                1 -> _id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                // A later duplicate "image" key overwrites an earlier one. The null check applies
                // to each occurrence separately.
                2 -> _image = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("image", "image", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // The error for a missing key is raised only after endObject, so the reader's position
        // then refers to the end of this object.
        return LottieAnimationDescription.CustomImage(
            keyPath = _keyPath ?: throw Util.missingProperty("keyPath", "keyPath", reader),
            id = _id ?: throw Util.missingProperty("id", "id", reader),
            image = _image ?: throw Util.missingProperty("image", "image", reader)
        )
    }

    /**
     * Passing a null CustomImage throws NullPointerException. Nullable use needs the nullSafe()
     * wrapper.
     */
    override fun toJson(writer: JsonWriter, value_: LottieAnimationDescription.CustomImage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The three keys are written in the same order as the options table.
        writer.beginObject()
        writer.name("keyPath")
        stringAdapter.toJson(writer, value_.keyPath)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("image")
        stringAdapter.toJson(writer, value_.image)
        writer.endObject()
    }
}
