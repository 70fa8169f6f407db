/*
 * Converts SuspensionData to and from JSON with Moshi. Reading records in a bit mask which keys
 * appeared. When both appeared, the public constructor is used. Otherwise the Kotlin
 * default-argument constructor is found by reflection once, cached, and given the mask so that
 * missing fields take their declared defaults. Writing always emits both names.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class SuspensionDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SuspensionData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("date", "userId")

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
        emptySet(), "date")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "userId")

    @Volatile
    private var constructorRef: Constructor<SuspensionData>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SuspensionData").append(')') }

    override fun fromJson(reader: JsonReader): SuspensionData {
        var date: Date? = null
        var userId: String? = null
        // The mask starts with every bit set; bit 0 stands for date and bit 1 for userId, and each
        // is cleared as its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    date = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffeu.toInt()
                }
                1 -> {
                    userId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffdu.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both bits cleared means every field was supplied: for example, -1 and ~1 and ~2 gives
        // 0xfffffffc.
        if (mask0 == 0xfffffffc.toInt()) {
            return SuspensionData(
                date = date,
                userId = userId
            )
        } else {
            // Concurrent first calls may each look the constructor up, and the volatile field
            // keeps whichever lookup wrote last.
            val localConstructor = this.constructorRef ?:
                SuspensionData::class.java.getDeclaredConstructor(Date::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
                    also { this.constructorRef = it }
             // The synthetic constructor uses defaults for set bits. With only date present the
             // mask is 0xfffffffe, so userId falls back to null. The final null fills the marker
             // slot.
             return localConstructor.newInstance(
                date,
                userId,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: SuspensionData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        nullableDateAdapter.toJson(writer, value_.date)
        writer.name("userId")
        nullableStringAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }
}
