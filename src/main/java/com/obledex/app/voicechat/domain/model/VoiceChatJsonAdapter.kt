/*
 * Converts VoiceChat objects to and from JSON objects with Moshi, handing each field to a child
 * adapter fetched once from the Moshi instance at construction. fromJson reads keys in any order,
 * skips unknown ones and rejects explicit nulls. It also records in a bit mask which of the two
 * date fields appeared, and that mask picks between the plain constructor and a reflective call to
 * the defaults constructor, whose lookup is cached in constructorRef. toJson writes all six fields
 * in a fixed order and refuses a null root value.
 */
package com.obledex.app.voicechat.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class VoiceChatJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VoiceChat>() {
    /**
     * Key order fixes the indexes that selectName returns in fromJson, voiceChatId being 0 and
     * users 5, so reordering these strings means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("voiceChatId", "creationDate",
        "updateDate", "context", "creatorId", "users")

    /**
     * Shared by voiceChatId and creatorId, although it is labelled with the first name only.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "voiceChatId")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "creationDate")

    private val contextAdapter: JsonAdapter<VoiceChat.Context> =
        moshi.adapter(VoiceChat.Context::class.java, emptySet(), "context")

    private val listOfUserAdapter: JsonAdapter<List<VoiceChat.User>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, VoiceChat.User::class.java),
        emptySet(), "users")

    @Volatile
    private var constructorRef: Constructor<VoiceChat>? = null

    /**
     * Capacity 31 equals the length of the built text, GeneratedJsonAdapter(VoiceChat).
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("VoiceChat").append(')')
    }

    override fun fromJson(reader: JsonReader): VoiceChat {
        var voiceChatId: String? = null
        // A set bit n means constructor parameter n still takes its default; -1 starts with every
        // bit set, and only creationDate (bit 1) and updateDate (bit 2) are ever cleared.
        var mask0 = -1
        var creationDate: Date? = null
        var updateDate: Date? = null
        var context: VoiceChat.Context? = null
        var creatorId: String? = null
        var users: List<VoiceChat.User>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Yields the key's index in options, or -1 for a name not listed there, which is
            // skipped together with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A present but null value throws here at once, while an absent key leaves the
                // local null until missingProperty catches it after endObject.
                0 -> voiceChatId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("voiceChatId", "voiceChatId", reader)
                1 -> {
                    creationDate = dateAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("creationDate", "creationDate", reader)

                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    updateDate = dateAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("updateDate", "updateDate", reader)

                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    context = contextAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("context", "context", reader)
                }
                4 -> creatorId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("creatorId", "creatorId", reader)

                5 -> users = listOfUserAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("users", "users", reader)
            }
        }
        reader.endObject()
        // 0xfffffff9 is -1 with bits 1 and 2 cleared, meaning both dates were read; JSON lacking
        // updateDate leaves mask0 at 0xfffffffd and takes the reflective branch.
        if (mask0 == 0xfffffff9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            var `result`: VoiceChat = VoiceChat(
                voiceChatId = voiceChatId ?: throw Util.missingProperty("voiceChatId", "voiceChatId",
                        reader),
                creationDate = creationDate!!,
                updateDate = updateDate!!,
                context = context ?: throw Util.missingProperty("context", "context", reader),
                creatorId = creatorId ?: throw Util.missingProperty("creatorId", "creatorId",
                        reader),
                users = users ?: throw Util.missingProperty("users", "users", reader)
            )
            return result
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<VoiceChat> = this.constructorRef ?:
                    VoiceChat::class.java.getDeclaredConstructor(String::class.java, Date::class.java,
                    Date::class.java, VoiceChat.Context::class.java, String::class.java,
                    List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The dates are null only when their bit is still set, and mask0 then tells the
            // constructor to substitute their defaults; null fills the marker parameter.
            val `result`: VoiceChat = localConstructor.newInstance(
                voiceChatId ?: throw Util.missingProperty("voiceChatId", "voiceChatId", reader),
                creationDate,
                updateDate,
                context ?: throw Util.missingProperty("context", "context", reader),
                creatorId ?: throw Util.missingProperty("creatorId", "creatorId", reader),
                users ?: throw Util.missingProperty("users", "users", reader),
                mask0,
                null
            )
            return result
        }
    }

    override fun toJson(writer: JsonWriter, value_: VoiceChat?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("voiceChatId")
        stringAdapter.toJson(writer, value_.voiceChatId)
        writer.name("creationDate")
        dateAdapter.toJson(writer, value_.creationDate)
        writer.name("updateDate")
        dateAdapter.toJson(writer, value_.updateDate)
        writer.name("context")
        contextAdapter.toJson(writer, value_.context)
        writer.name("creatorId")
        stringAdapter.toJson(writer, value_.creatorId)
        writer.name("users")
        listOfUserAdapter.toJson(writer, value_.users)
        writer.endObject()
    }
}
