/*
 * Reads and writes UserAttributes as a JSON object with a single map key. Because map has a
 * default, reading records in a bitmask whether the key was seen. It then picks either the plain
 * constructor or the synthetic defaults constructor. Writing always emits the current map.
 */
package com.obledex.app.core.business.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated Moshi adapter for [UserAttributes].
 */
class UserAttributesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserAttributes>() {
    private val options: JsonReader.Options = JsonReader.Options.of("map")

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
            emptySet(),
            "map",
        )

    /**
     * The reflected defaults constructor is looked up once and shared across threads; a race only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UserAttributes>? = null

    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(").append("UserAttributes").append(')') }

    override fun fromJson(reader: JsonReader): UserAttributes {
        var map: Map<String, Any>? = null
        // All bits set means every defaultable parameter is still unset; bit 0 stands for map.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    map = mapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("map", "map", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // For {"map":{"a":1}}, mask0 becomes -2 and the primary constructor runs. For {}, it stays
        // -1 and the else branch lets the constructor fill in emptyMap().
        if (mask0 == 0xfffffffe.toInt()) {
            return UserAttributes(
                map = map!!,
            )
        } else {
            val localConstructor = constructorRef ?: UserAttributes::class.java.getDeclaredConstructor(
                Map::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
            // The arguments are the map (null when absent), the mask, and null for the marker
            // parameter.
            return localConstructor.newInstance(
                map, mask0, null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: UserAttributes?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("map")
        mapOfStringAnyAdapter.toJson(writer, value_.map)
        writer.endObject()
    }
}
