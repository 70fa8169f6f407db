/*
 * Converts HideScoreMessage to and from JSON with Moshi, using a single "type" field. fromJson
 * tracks which fields appeared in a bitmask. When "type" is present it calls the normal
 * constructor. Otherwise it uses a reflective constructor that applies the Kotlin default value.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HideScoreMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HideScoreMessage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<HideScoreMessage>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("HideScoreMessage").append(')')
    }

    override fun fromJson(reader: JsonReader): HideScoreMessage {
        reader.beginObject()
        var type: MessageType? = null
        // All bits start set, and each bit marks a parameter that was not read; bit 0 stands for
        // type.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for type throws instead of falling back to the
                    // default.
                    type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                            reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With "type" present, -1 and 0xfffffffe leave exactly 0xfffffffe, so the plain
        // constructor is used. For {} the mask stays -1, and the default constructor below
        // receives bit 0 set so that type takes MESSAGE_HIDE_SCORE.
        if (mask0 == 0xfffffffe.toInt()) {
            return HideScoreMessage(
                type = type!!
            )
        }
        // The reflected constructor is cached in a volatile field. Concurrent first calls at most
        // repeat the lookup.
        val localConstructor: Constructor<HideScoreMessage> = this.constructorRef ?:
                HideScoreMessage::class.java.getDeclaredConstructor(MessageType::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
        return localConstructor.newInstance(
            type,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: HideScoreMessage?) {
        // Null values are rejected here; wrapping the adapter with nullSafe() is needed to write
        // null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
