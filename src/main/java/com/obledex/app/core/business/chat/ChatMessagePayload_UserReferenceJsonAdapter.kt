/*
 * Converts a ChatMessagePayload.UserReference to and from a JSON object with the string fields
 * "name" and "userId". fromJson matches each key against a prebuilt options table and reads values
 * through one shared String adapter. It skips unknown keys and builds the object only after the
 * closing brace, so both fields must be present and non-null. toJson always writes both fields, in
 * a fixed order.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChatMessagePayload_UserReferenceJsonAdapter(moshi: Moshi) :
        JsonAdapter<ChatMessagePayload.UserReference>() {
    /**
     * The when branches in fromJson depend on this order: selectName returns 0 for "name" and 1
     * for "userId".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "userId")

    /**
     * This one String adapter reads and writes both fields; the trailing "name" is only the field
     * name passed to Moshi.
     */
    private val stringAdapter: JsonAdapter<kotlin.String> =
            moshi.adapter<kotlin.String>(kotlin.String::class.java, emptySet(), "name")

    /**
     * A capacity of 54 is the exact output length: a 21-character prefix, the 32-character type
     * name and one closing parenthesis.
     */
    public override fun toString(): kotlin.String = buildString(54) {
        append("GeneratedJsonAdapter(").append("ChatMessagePayload.UserReference").append(')')
    }

    public override fun fromJson(reader: JsonReader): ChatMessagePayload.UserReference? {
        var name: kotlin.String? = null
        var userId: kotlin.String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws at once instead of being treated as an absent
                    // key.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                1 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // After skipName, skipValue discards the whole value, nested objects and
                    // arrays included, so an extra key such as "avatar": {...} is ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only here, after endObject. A repeated key just overwrites the
        // earlier value, so the last one wins.
        return ChatMessagePayload.UserReference(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ChatMessagePayload.UserReference?) {
        if (value_ == null) {
            // Only non-null values are accepted; nullable values have to go through nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }
}
