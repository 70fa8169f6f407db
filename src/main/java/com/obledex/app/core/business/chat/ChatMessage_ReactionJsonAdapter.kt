/*
 * Converts a ChatMessage.Reaction to and from a JSON object holding the two string fields "userId"
 * and "reaction". Reading loops over the keys, resolves each through the options table and decodes
 * every value with the same String adapter. Unrecognised keys are dropped, and the two locals are
 * checked only after the object ends, so a key may appear anywhere and a missing one fails at the
 * end. Writing emits userId first, then reaction.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChatMessage_ReactionJsonAdapter(moshi: Moshi) : JsonAdapter<ChatMessage.Reaction>() {
    /**
     * selectName gives 0 for "userId" and 1 for "reaction", matching the branch numbers below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "reaction")

    private val stringAdapter: JsonAdapter<kotlin.String> =
            moshi.adapter<kotlin.String>(kotlin.String::class.java, emptySet(), "userId")

    /**
     * 42 is the exact output length: the 21-character prefix, the 20-character
     * "ChatMessage.Reaction" and ')'.
     */
    public override fun toString(): kotlin.String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ChatMessage.Reaction").append(')')
    }

    public override fun fromJson(reader: JsonReader): ChatMessage.Reaction? {
        var userId: kotlin.String? = null
        var reaction: kotlin.String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present key whose value is null fails here with the key name, which is
                    // distinct from a key that never appears.
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                }
                1 -> {
                    reaction = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reaction", "reaction",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the entire value after the unknown name, including any
                    // nested structure.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the later value is kept. Either key being absent throws a
        // missing-property error here.
        return ChatMessage.Reaction(
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                reaction = reaction ?: throw Util.missingProperty("reaction", "reaction", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ChatMessage.Reaction?) {
        if (value_ == null) {
            // Writing null is rejected outright instead of emitting a JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("reaction")
        stringAdapter.toJson(writer, value_.reaction)
        writer.endObject()
    }
}
