/*
 * Reads and writes CustomCardDismissMessage as a JSON object with a single type key. While
 * reading, a bitmask records whether type was present. If it was, the primary constructor is
 * called directly. Otherwise Kotlin's default-arguments constructor is looked up reflectively,
 * cached and invoked, so the declared default applies. Writing always emits type.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
internal class CustomCardDismissMessageJsonAdapter(moshi: Moshi) :
        JsonAdapter<CustomCardDismissMessage>() {

    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
            moshi.adapter<MessageType>(MessageType::class.java, emptySet(), "type")

    /**
     * Volatile makes a constructor found on one thread visible to other threads. If two threads
     * read at the same time on first use, each may look it up, which only repeats the reflection.
     */
    @Volatile
    private var constructorRef: Constructor<CustomCardDismissMessage>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("CustomCardDismissMessage").append(')')
    }

    override fun fromJson(reader: JsonReader): CustomCardDismissMessage {
        var type: MessageType? = null
        // All bits start set, meaning every parameter takes its default. Bit 0 stands for type and
        // is cleared when type is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = messageTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and -2
                }
            }
        }
        reader.endObject()
        // A value of -2 means only bit 0 was cleared, so type was supplied and no default is
        // needed.
        if (mask0 == -2) {
            @Suppress("UNCHECKED_CAST")
            return CustomCardDismissMessage(
                type = type as MessageType
            )
        } else {
            // Defaults were used, so go through the synthetic default-args constructor.
            val localConstructor: Constructor<CustomCardDismissMessage> =
                this.constructorRef ?:
                        CustomCardDismissMessage::class.java.getDeclaredConstructor(
                                MessageType::class.java,
                                Int::class.javaPrimitiveType,
                                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The mask tells this constructor which arguments to replace with defaults. For input
            // {}, mask0 stays -1 and bit 0 is set, so type becomes MESSAGE_CC_DISMISS and the null
            // passed as type is ignored. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                type,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CustomCardDismissMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
