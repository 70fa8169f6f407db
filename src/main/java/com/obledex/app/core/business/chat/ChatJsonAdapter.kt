/*
 * Converts Chat to and from JSON objects with Moshi, handing each property to a child adapter that
 * is looked up once in the constructor. fromJson walks the object's keys, matches each one by
 * index against options, and records in a bit mask which defaulted properties were present. It
 * then calls either the primary constructor or Kotlin's default-argument constructor, which is
 * found by reflection on first need and cached in constructorRef. toJson writes the ten properties
 * back under the same keys in a fixed order and rejects a null Chat.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class ChatJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Chat>() {
    /**
     * Key order fixes the indices that selectName returns in fromJson, from 0 for chatId to 9 for
     * firstMessageFedTime, so reordering keys means renumbering the when branches and their mask
     * bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "chatId",
        "creationDate",
        "fedTime",
        "updateTime",
        "readTime",
        "lastMessage",
        "currentMessageText",
        "lastActorMessageId",
        "firstMessageId",
        "firstMessageFedTime",
    )

    private val chatIdAdapter: JsonAdapter<ChatId> = moshi.adapter(
        ChatId::class.java,
        emptySet(),
        "chatId",
    )

    /**
     * This single Date? adapter serves all five date properties; the name passed is the first
     * property that uses it.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(
        Date::class.java,
        emptySet(),
        "creationDate",
    )

    private val nullableChatMessageAdapter: JsonAdapter<ChatMessage?> = moshi.adapter(
        ChatMessage::class.java,
        emptySet(),
        "lastMessage",
    )

    /**
     * The non-null String adapter is used only for currentMessageText, so a JSON null there makes
     * fromJson throw instead of storing null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "currentMessageText",
    )

    /**
     * Shared by lastActorMessageId and firstMessageId, both of which accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "lastActorMessageId",
    )

    /**
     * Volatile makes a constructor cached by one thread visible to the others; concurrent first
     * calls may each do the same lookup, and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<Chat>? = null

    /**
     * The capacity of 26 is exactly the length of "GeneratedJsonAdapter(Chat)".
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Chat").append(')')
    }

    override fun fromJson(reader: JsonReader): Chat {
        var chatId: ChatId? = null
        var creationDate: Date? = null
        var fedTime: Date? = null
        var updateTime: Date? = null
        var readTime: Date? = null
        var lastMessage: ChatMessage? = null
        var currentMessageText: String? = null
        var lastActorMessageId: String? = null
        var firstMessageId: String? = null
        var firstMessageFedTime: Date? = null

        // A set bit marks a defaulted constructor parameter that was absent from the JSON
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key that is not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is skipped together with its whole value, nested content
                    // included, so extra JSON fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // chatId clears no mask bit because it has no default; an explicit null throws
                    // here and an absent key throws at construction.
                    chatId = chatIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "chatId",
                        "chatId",
                        reader,
                    )
                }

                1 -> {
                    creationDate = nullableDateAdapter.fromJson(reader)
                    // Property n clears bit n, so creationDate, which is parameter 1, clears bit 1
                    // with 0xFFFFFFFD; an explicit JSON null still clears the bit, so the property
                    // becomes null instead of its default.
                    mask = mask and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    fedTime = nullableDateAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    updateTime = nullableDateAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    readTime = nullableDateAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }

                5 -> {
                    lastMessage = nullableChatMessageAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }

                6 -> {
                    // A JSON null throws here, but an absent key leaves bit 6 set, so the
                    // constructor default applies.
                    currentMessageText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "currentMessageText",
                        "currentMessageText",
                        reader,
                    )
                    mask = mask and 0xFFFFFFBF.toInt()
                }

                7 -> {
                    lastActorMessageId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFF7F.toInt()
                }

                8 -> {
                    firstMessageId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFEFF.toInt()
                }

                9 -> {
                    firstMessageFedTime = nullableDateAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFDFF.toInt()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFC01 has bits 1 to 9 cleared and every other bit set, so this branch runs only
        // when all nine defaulted properties were present. For example, if only readTime is
        // missing, bit 4 stays set, the mask is 0xFFFFFC11 and the reflective path is taken.
        if (mask == 0xFFFFFC01.toInt()) {
            // The cast of currentMessageText holds here because bit 6 is cleared only after a
            // non-null read.
            return Chat(
                chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
                creationDate = creationDate,
                fedTime = fedTime,
                updateTime = updateTime,
                readTime = readTime,
                lastMessage = lastMessage,
                currentMessageText = currentMessageText as String,
                lastActorMessageId = lastActorMessageId,
                firstMessageId = firstMessageId,
                firstMessageFedTime = firstMessageFedTime,
            )
        } else {
            var constructorRef: Constructor<Chat>? = this.constructorRef
            if (constructorRef == null) {
                // The parameter list is Chat's ten property types followed by the Int mask and
                // DefaultConstructorMarker, matching the synthetic default-argument constructor;
                // if Chat's properties change and this list is not updated, the lookup throws
                // NoSuchMethodException.
                constructorRef = Chat::class.java.getDeclaredConstructor(
                    ChatId::class.java,
                    Date::class.java,
                    Date::class.java,
                    Date::class.java,
                    Date::class.java,
                    ChatMessage::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Date::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            }

            // Absent properties arrive as null and are replaced by their defaults for each set bit
            // in mask; the missing-chatId check runs before construction, and the trailing null
            // fills the marker parameter.
            return constructorRef.newInstance(
                chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
                creationDate,
                fedTime,
                updateTime,
                readTime,
                lastMessage,
                currentMessageText,
                lastActorMessageId,
                firstMessageId,
                firstMessageFedTime,
                mask,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Chat?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is written, including null ones, and whether nulls show up depends on the
        // writer's serializeNulls setting; the key names must match options for a round trip to
        // work.
        writer.beginObject()
        writer.name("chatId")
        chatIdAdapter.toJson(writer, value_.chatId)

        writer.name("creationDate")
        nullableDateAdapter.toJson(writer, value_.creationDate)

        writer.name("fedTime")
        nullableDateAdapter.toJson(writer, value_.fedTime)

        writer.name("updateTime")
        nullableDateAdapter.toJson(writer, value_.updateTime)

        writer.name("readTime")
        nullableDateAdapter.toJson(writer, value_.readTime)

        writer.name("lastMessage")
        nullableChatMessageAdapter.toJson(writer, value_.lastMessage)

        writer.name("currentMessageText")
        stringAdapter.toJson(writer, value_.currentMessageText)

        writer.name("lastActorMessageId")
        nullableStringAdapter.toJson(writer, value_.lastActorMessageId)

        writer.name("firstMessageId")
        nullableStringAdapter.toJson(writer, value_.firstMessageId)

        writer.name("firstMessageFedTime")
        nullableDateAdapter.toJson(writer, value_.firstMessageFedTime)

        writer.endObject()
    }
}
