/*
 * Converts AchievementQueryLastByUser values to and from JSON objects with the keys userId, limit
 * and type, each value delegated to a Moshi adapter resolved once in the constructor. fromJson
 * reads the keys in any order and records in a bitmask which of the defaulted fields, limit and
 * type, actually appeared. When both appear, it calls the ordinary constructor. Otherwise it calls
 * the class's synthetic defaults constructor through reflection and caches that constructor after
 * the first lookup. toJson always writes all three keys in the same fixed order.
 */
package com.obledex.app.achievement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AchievementBackendApi_AchievementQueryLastByUserJsonAdapter(moshi: Moshi) : JsonAdapter<AchievementBackendApi.AchievementQueryLastByUser>() {
    /**
     * The position of each name here is the index that selectName returns, so the when branches in
     * fromJson depend on this order. Reordering the names without changing the branches would put
     * values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "limit", "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "limit")

    private val achievementQueryTypeAdapter: JsonAdapter<AchievementBackendApi.AchievementQueryType>
            = moshi.adapter(AchievementBackendApi.AchievementQueryType::class.java, emptySet(),
            "type")

    /**
     * Holds the defaults constructor so that the reflective lookup happens only the first time a
     * field is left out. The field is volatile, so a constructor cached by one thread is visible
     * to the others.
     */
    @Volatile
    private var constructorRef: Constructor<AchievementBackendApi.AchievementQueryLastByUser>? = null

    override fun toString(): String = buildString(70) {
            append("GeneratedJsonAdapter(").append("AchievementBackendApi.AchievementQueryLastByUser")
            append(')')
        }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): AchievementBackendApi.AchievementQueryLastByUser {
        var userId: String? = null
        // The 0 is only a placeholder for the primitive slot. When limit is absent, its mask bit
        // stays set and the defaults constructor uses the class's own default instead.
        var limit: Int? = 0
        var type: AchievementBackendApi.AchievementQueryType? = null
        // Starts with every bit set. A bit is cleared when its field is read: bit 1 (0x2) for
        // limit and bit 2 (0x4) for type. Bit 0 stays set because userId has no default and is
        // checked on its own.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for this key fails here with unexpectedNull. A key
                    // that is missing altogether is caught after the loop with missingProperty.
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "userId", reader)
                }
                1 -> {
                    limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit",
                            reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    type = achievementQueryTypeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, if both limit and type are read, -1 loses bits 1 and 2, giving 0xfffffff9,
        // and the direct path runs. If only userId and limit arrive, the mask is 0xfffffffd. The
        // reflective path then passes type as null, and the bit that is still set makes the
        // defaults constructor fill in type.
        if (mask0 == 0xfffffff9.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AchievementBackendApi.AchievementQueryLastByUser(
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                limit = limit!!,
                type = type ?: throw NullPointerException("null cannot be cast to non-null type com.obledex.app.achievement.AchievementBackendApi.AchievementQueryType")
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("DEPRECATION")
            return (constructorRef ?:
                    AchievementBackendApi.AchievementQueryLastByUser::class.java.getDeclaredConstructor(
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            AchievementBackendApi.AchievementQueryType::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }).newInstance(
                    userId ?: throw Util.missingProperty("userId", "userId", reader),
                    limit,
                    type,
                    mask0,
                    null)
        }
    }

    /**
     * Throws on a null value instead of writing JSON null, so nullable values must go through
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: AchievementBackendApi.AchievementQueryLastByUser?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("limit")
        intAdapter.toJson(writer, value_.limit)
        writer.name("type")
        achievementQueryTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
