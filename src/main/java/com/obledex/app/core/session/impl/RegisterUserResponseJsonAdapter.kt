/*
 * Converts RegisterUserResponse to and from JSON with Moshi. Reading matches each object key
 * against a fixed name table and fills local variables through shared String adapters. It builds
 * the response once the object closes, and fails if userId never arrived. Writing emits all four
 * properties in a fixed order.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegisterUserResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterUserResponse>() {
    /**
     * The index order here fixes the branch numbers in fromJson: 0 is userId through 3 is source.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "nickname",
 "oldNickname", "source")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
 "userId")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "nickname")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RegisterUserResponse").append(')') }

    override fun fromJson(reader: JsonReader): RegisterUserResponse {
        var userId: String? = null
        var nickname: String? = null
        var oldNickname: String? = null
        var source: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for userId is rejected here, and a repeated key simply overwrites
                // the earlier value.
                0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
 "userId", reader)
                1 -> nickname = nullableStringAdapter.fromJson(reader)
                2 -> oldNickname = nullableStringAdapter.fromJson(reader)
                3 -> source = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are discarded, so extra fields in the body do not break
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent nullable fields stay null, while an absent userId throws instead of producing an
        // object.
        return RegisterUserResponse(
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
            nickname = nickname,
            oldNickname = oldNickname,
            source = source
        )
    }

    override fun toJson(writer: JsonWriter, value_: RegisterUserResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        // Null properties are still handed to the writer, whose own null setting decides whether
        // they appear in the output.
        writer.name("nickname")
        nullableStringAdapter.toJson(writer, value_.nickname)
        writer.name("oldNickname")
        nullableStringAdapter.toJson(writer, value_.oldNickname)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.endObject()
    }
}
