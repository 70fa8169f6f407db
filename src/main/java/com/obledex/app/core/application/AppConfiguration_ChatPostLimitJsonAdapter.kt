/*
 * Reads and writes AppConfiguration.ChatPostLimit with four keys, using the same bit-mask scheme
 * as the AppConfiguration adapter. The two string keys share one nullable adapter, and the two
 * integer keys share one Int adapter whose null results are rejected. When all four keys appear
 * the primary constructor runs. Otherwise a reflected defaults constructor, cached in
 * constructorRef, fills in declared defaults for the missing keys.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppConfiguration_ChatPostLimitJsonAdapter(
        moshi: Moshi
        ) : JsonAdapter<AppConfiguration.ChatPostLimit>() {
    private val options: JsonReader.Options = JsonReader.Options.of("publicGroupType",
            "chatId",
            "limit",
            "limitIntervalInSeconds")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "publicGroupType")

    /**
     * Shared by both integer keys; a JSON null for either one throws through Util.unexpectedNull
     * in fromJson.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "limit")

    @Volatile
    private var constructorRef: Constructor<AppConfiguration.ChatPostLimit>? = null

    /**
     * 52 is the exact length: 21 for the prefix, 30 for the type name and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(capacity = 52) {
                append("GeneratedJsonAdapter(").append("AppConfiguration.ChatPostLimit").append(')')
            }

    override fun fromJson(reader: JsonReader): AppConfiguration.ChatPostLimit {
        var publicGroupType: String? = null
        var chatId: String? = null
        // These start at 0 only because an Int cannot hold null. If the key is missing, this 0 is
        // a placeholder that the defaults constructor replaces.
        var limit = 0
        var limitIntervalInSeconds = 0
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is kept as null and still clears the bit, so the key counts as
                    // present.
                    publicGroupType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0001.inv()
                }
                1 -> {
                    chatId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x0002.inv()
                }
                2 -> {
                    limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit", reader)
                    mask0 = mask0 and 0x0004.inv()
                }
                3 -> {
                    limitIntervalInSeconds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limitIntervalInSeconds",
                            "limitIntervalInSeconds", reader)
                    mask0 = mask0 and 0x0008.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means the four low bits are cleared, so all four keys were read. For example,
        // {"limit": 3} on its own leaves mask0 at 0xfffffffb and takes the defaults path.
        return if (mask0 == 0xfffffff0.toInt()) {
            AppConfiguration.ChatPostLimit(
                    publicGroupType = publicGroupType,
                    chatId = chatId,
                    limit = limit,
                    limitIntervalInSeconds = limitIntervalInSeconds
            )
        } else {
            // The parameter types are the two strings, the two ints, the mask as a third int, and
            // then the marker; any other list makes the lookup fail.
            val localConstructor = constructorRef ?: AppConfiguration.ChatPostLimit::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Integer.TYPE, Integer.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            localConstructor.newInstance(
                    publicGroupType,
                    chatId,
                    limit,
                    limitIntervalInSeconds,
                    mask0,
                    null
                    )
        }
    }

    /**
     * Writes the four keys in options order, and both ints are always written as numbers.
     */
    override fun toJson(writer: JsonWriter, value_: AppConfiguration.ChatPostLimit?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("publicGroupType")
        nullableStringAdapter.toJson(writer, value_.publicGroupType)

        writer.name("chatId")
        nullableStringAdapter.toJson(writer, value_.chatId)

        writer.name("limit")
        intAdapter.toJson(writer, value_.limit)

        writer.name("limitIntervalInSeconds")
        intAdapter.toJson(writer, value_.limitIntervalInSeconds)

        writer.endObject()
    }
}
