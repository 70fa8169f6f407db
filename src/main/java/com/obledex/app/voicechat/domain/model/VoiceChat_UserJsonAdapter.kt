/*
 * Converts VoiceChat.User objects to and from JSON with Moshi, using one child adapter per field
 * type. fromJson accepts keys in any order and skips unknown names. It tracks in a bit mask which
 * of the four defaulted fields (state, creationDate, token, agoraId) appeared, so userId is the
 * only mandatory key. When all four are present the constructor is called directly; otherwise the
 * cached defaults constructor is invoked reflectively. toJson writes all five fields in key order.
 */
package com.obledex.app.voicechat.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class VoiceChat_UserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VoiceChat.User>() {
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "state", "creationDate",
        "token", "agoraId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "userId")

    private val userStateAdapter: JsonAdapter<VoiceChat.UserState> =
        moshi.adapter(VoiceChat.UserState::class.java, emptySet(), "state")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "creationDate")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "token")

    /**
     * The boxed Integer type lets a JSON null map to a null agoraId instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "agoraId")

    @Volatile
    private var constructorRef: Constructor<VoiceChat.User>? = null

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("VoiceChat.User").append(')')
    }

    override fun fromJson(reader: JsonReader): VoiceChat.User {
        var userId: String? = null
        var state: VoiceChat.UserState? = null
        var creationDate: Date? = null
        var token: String? = null
        var agoraId: Int? = null
        // Bits 1 to 4 stand for state, creationDate, token and agoraId, and a bit left set asks
        // the defaults constructor for that parameter's default; userId (bit 0) has none.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> userId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("userId", "userId", reader)

                1 -> {
                    state = userStateAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("state", "state", reader)

                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    creationDate = dateAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("creationDate", "creationDate", reader)

                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    // Unlike the other fields, token and agoraId accept an explicit JSON null; the
                    // bit is cleared anyway, so a written null replaces the default.
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    agoraId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe1 is -1 with bits 1 to 4 (0x1e) cleared; an object holding only userId and
        // state leaves mask0 at 0xfffffffd, so creationDate, token and agoraId get defaults
        // through the reflective branch.
        if (mask0 == 0xffffffe1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            var `result`: VoiceChat.User = VoiceChat.User(
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                state = state!!,
                creationDate = creationDate!!,
                token = token,
                agoraId = agoraId
            )
            return result
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<VoiceChat.User> = this.constructorRef ?:
                    VoiceChat.User::class.java.getDeclaredConstructor(String::class.java,
                    VoiceChat.UserState::class.java, Date::class.java, String::class.java,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // state and creationDate are null here only when their bit is still set, in which case
            // the constructor replaces them; the trailing null fills the marker parameter.
            val `result`: VoiceChat.User = localConstructor.newInstance(
                userId ?: throw Util.missingProperty("userId", "userId", reader),
                state,
                creationDate,
                token,
                agoraId,
                mask0,
                null
            )
            return result
        }
    }

    override fun toJson(writer: JsonWriter, value_: VoiceChat.User?) {
        // The adapter rejects a null value; callers needing null must wrap it with nullSafe(), as
        // the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("state")
        userStateAdapter.toJson(writer, value_.state)
        writer.name("creationDate")
        dateAdapter.toJson(writer, value_.creationDate)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("agoraId")
        nullableIntAdapter.toJson(writer, value_.agoraId)
        writer.endObject()
    }
}
