/*
 * Reads and writes PongCommandData as a JSON object holding one nullable string, payload. fromJson
 * tracks whether payload appeared using a bit mask. When it appeared, the plain constructor is
 * used; when it did not, the default-argument constructor is used. That constructor is found by
 * reflection and kept in the volatile constructorRef for later calls.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PongCommandDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PongCommandData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("payload")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet(), "payload"
    )

    @Volatile
    private var constructorRef: Constructor<PongCommandData>? = null
    override fun toString(): String = "GeneratedJsonAdapter(PongCommandData)"

    override fun fromJson(reader: JsonReader): PongCommandData? {
        var payload: String? = null
        // Starts with every bit set. Seeing payload, even as JSON null, clears bit 0 and leaves
        // -2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    payload = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Any other key is dropped together with its value, so extra fields don't fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 1.inv()) {
            return PongCommandData(
                payload,
            )
        } else {
            // Example: {"other":1} keeps mask0 at -1, so the mask tells this constructor to use
            // payload's declared default instead of the local null.
            val localConstructor: Constructor<PongCommandData> = this.constructorRef ?:
                PongCommandData::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                payload, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PongCommandData?) {
        // The non-null value_ is required; use nullSafe() to allow null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("payload")
        nullableStringAdapter.toJson(writer, value_.payload)
        writer.endObject()
    }
}
