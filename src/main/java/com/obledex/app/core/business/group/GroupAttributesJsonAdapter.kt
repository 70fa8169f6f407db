/*
 * Converts GroupAttributes to and from a JSON object with Moshi, using the keys gameIds, openGroup
 * and bannedGroup. While reading, fromJson keeps a bit mask of which keys appeared. When all three
 * appear, it calls the primary constructor directly. Otherwise it calls a defaults-aware
 * constructor, looked up by reflection once and then cached, so missing keys take the data class
 * defaults. Unknown keys are skipped, and a JSON null for either boolean throws.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GroupAttributesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GroupAttributes>() {
    /**
     * The order here fixes the indices that selectName returns (0 gameIds, 1 openGroup, 2
     * bannedGroup), so reordering it means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "gameIds",
        "openGroup",
        "bannedGroup",
    )

    private val nullableSetOfStringAdapter: JsonAdapter<Set<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Set::class.java,
                String::class.java,
            ),
            emptySet(),
            "gameIds",
        )

    /**
     * This one boolean adapter serves both openGroup and bannedGroup.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(
            Boolean::class.javaPrimitiveType,
            emptySet(),
            "openGroup",
        )

    /**
     * Volatile lets other threads see a constructor cached by one thread; if two threads race, the
     * lookup simply runs twice.
     */
    @Volatile
    private var constructorRef: (Constructor<GroupAttributes>)? = null

    override fun toString(): String =
        buildString(37) {
            append("GeneratedJsonAdapter").append('(').append("GroupAttributes").append(')')
        }

    override fun fromJson(reader: JsonReader): GroupAttributes {
        // Bit i stays set while parameter i is still missing; starting from -1 sets every bit.
        var bitMask = -1

        var gameIds: Set<String>? = null
        var openGroup: Boolean? = false
        var bannedGroup: Boolean? = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    gameIds = nullableSetOfStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // counts as present and overrides the default.
                    bitMask = bitMask and 1.inv()
                }
                1 -> {
                    openGroup =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "openGroup",
                            "openGroup",
                            reader,
                        )
                    bitMask = bitMask and 2.inv()
                }
                2 -> {
                    bannedGroup =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "bannedGroup",
                            "bannedGroup",
                            reader,
                        )
                    bitMask = bitMask and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF8 has only bits 0 to 2 cleared, which means all three keys were read.
        if (bitMask == 0xFFFFFFF8.toInt()) {
            // All parameters with defaults are present.
            return GroupAttributes(
                gameIds = gameIds,
                openGroup = openGroup!!,
                bannedGroup = bannedGroup!!,
            )
        }
        // For example, if only "gameIds" is read, the mask is -2; bits 1 and 2 stay set, so the
        // constructor applies the defaults for openGroup and bannedGroup.
        val localConstructor =
            this.constructorRef ?: GroupAttributes::class.java.getDeclaredConstructor(
                Set::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Integer::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter of the defaults-aware constructor.
        return localConstructor.newInstance(
            gameIds,
            openGroup,
            bannedGroup,
            bitMask,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: GroupAttributes?,
    ) {
        // A null value throws here, so nullable values must be written through nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All three keys are always written, including a null gameIds.
        writer.beginObject()
        writer.name("gameIds")
        nullableSetOfStringAdapter.toJson(writer, value_.gameIds)
        writer.name("openGroup")
        booleanAdapter.toJson(writer, value_.openGroup)
        writer.name("bannedGroup")
        booleanAdapter.toJson(writer, value_.bannedGroup)
        writer.endObject()
    }
}
