/*
 * Converts PingCommandData to and from a JSON object with a single key, payloadSize. Reading fills
 * a local value and a bit mask, then builds the object through either the plain constructor or
 * Kotlin's default-argument constructor. That constructor is looked up by reflection once and
 * cached in constructorRef.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PingCommandDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PingCommandData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("payloadSize")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(
        Int::class.javaObjectType, emptySet(), "payloadSize"
    )

    @Volatile
    private var constructorRef: Constructor<PingCommandData>? = null
    override fun toString(): String = "GeneratedJsonAdapter(PingCommandData)"

    override fun fromJson(reader: JsonReader): PingCommandData? {
        var payloadSize: Int? = null
        // All bits set means every parameter keeps its default. Reading payloadSize clears bit 0,
        // so -1 becomes -2, which equals 1.inv().
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    payloadSize = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown keys are skipped along with their values. A repeated payloadSize key
                    // overwrites the earlier value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == 1.inv()) {
            return PingCommandData(
                payloadSize,
            )
        } else {
            // Example: {} leaves mask0 at -1, so this constructor receives the mask and fills
            // payloadSize with its declared default.
            val localConstructor: Constructor<PingCommandData> = this.constructorRef ?:
                PingCommandData::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                payloadSize, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PingCommandData?) {
        // A null value is rejected here; writing null needs a nullSafe() wrapper around this
        // adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("payloadSize")
        nullableIntAdapter.toJson(writer, value_.payloadSize)
        writer.endObject()
    }
}
