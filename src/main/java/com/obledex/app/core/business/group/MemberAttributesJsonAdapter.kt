/*
 * Reads and writes MemberAttributes as a JSON object with Moshi. fromJson matches each name
 * against the options table by index, parses known values with delegate adapters and skips unknown
 * ones. Each parsed field clears its own bit in a mask. If every field was read, the plain
 * constructor is used; otherwise a cached reflective constructor fills the absent fields with
 * their Kotlin defaults. toJson writes all three names every time.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class MemberAttributesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MemberAttributes>() {
    private val options: JsonReader.Options = JsonReader.Options.of("invitedByUser", "muteTillDate", "gameId")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "invitedByUser")

    private val nullableDateAdapter: JsonAdapter<Date?> =
            moshi.adapter(Date::class.java, emptySet(), "muteTillDate")

    @Volatile
    private var constructorRef: Constructor<MemberAttributes>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("MemberAttributes").append(')')
    }

    override fun fromJson(reader: JsonReader): MemberAttributes {
        var invitedByUser: String? = null
        var muteTillDate: Date? = null
        var gameId: String? = null
        // Starts with every bit set; reading invitedByUser, muteTillDate and gameId clears bits 0,
        // 1 and 2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    invitedByUser = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    muteTillDate = nullableDateAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    gameId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All three read leaves 0xfffffff8; e.g. only gameId read leaves 0xfffffffb, which takes
        // the reflective path.
        if (mask0 == 0xfffffff8.toInt()) {
            return MemberAttributes(
                    invitedByUser, muteTillDate, gameId
            )
        } else {
            // Looked up on first need and stored in the volatile field, so later calls reuse it;
            // concurrent first calls may each do the lookup.
            val localConstructor: Constructor<MemberAttributes> = this.constructorRef ?:
                    MemberAttributes::class.java.getDeclaredConstructor(String::class.java,
                            Date::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Set mask bits tell Kotlin's defaults constructor which arguments to replace with
            // their defaults; the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                    invitedByUser,
                    muteTillDate,
                    gameId,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MemberAttributes?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("invitedByUser")
        nullableStringAdapter.toJson(writer, value_.invitedByUser)
        writer.name("muteTillDate")
        nullableDateAdapter.toJson(writer, value_.muteTillDate)
        writer.name("gameId")
        nullableStringAdapter.toJson(writer, value_.gameId)
        writer.endObject()
    }
}
