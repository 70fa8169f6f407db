/*
 * Converts ErrorData to and from a JSON object with the keys name, code and message using Moshi.
 * fromJson reads each known key into a local, skips unknown keys, and tracks which keys appeared
 * in a bitmask. When all three keys appeared it calls the primary constructor; otherwise it calls
 * a cached reflective constructor that fills in defaults for the missing keys. toJson writes the
 * three keys in a fixed order and rejects a null value.
 */
package com.obledex.app.core.session.api.events

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ErrorData>() {
    /**
     * The order of these keys fixes the indices 0, 1 and 2 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "code", "message")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Looked up on the first read with a missing key and then reused; volatile so that other
     * threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<ErrorData>? = null

    override fun fromJson(reader: JsonReader): ErrorData? {
        var name: String? = null
        var code: String? = null
        var message: String? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped together with their values; a key whose value
            // is an explicit JSON null still clears its bit.
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All three properties were present.
        if (mask0 == -8) {
            // A mask of -1 with bits 0 to 2 cleared is binary ...11111000, which is -8.
            return ErrorData(
                name = name,
                code = code,
                message = message,
            )
        }
        // Some properties were missing: use the synthetic constructor so their defaults apply.
        val localConstructor: Constructor<ErrorData> = this.constructorRef
            ?: ErrorData::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The mask tells the constructor which arguments to replace with defaults: if only name
        // and code appeared, mask0 is -4 and bit 2 is still set, so message gets its default. The
        // trailing null fills the marker parameter.
        return localConstructor.newInstance(name, code, message, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ErrorData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("code")
        nullableStringAdapter.toJson(writer, value.code)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("ErrorData").append(')')
    }
}
