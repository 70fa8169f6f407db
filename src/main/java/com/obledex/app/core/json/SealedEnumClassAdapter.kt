package com.obledex.app.core.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import kotlin.reflect.KClass

/**
 * Reads and writes a sealed [EnumClass] by its name. A name that matches none of the sealed
 * class's objects (nor, with ignoreCase, in another casing) is looked up in aliases, and else is
 * handed to unknownFactory, whose null makes the value null.
 */
class SealedEnumClassAdapter<T : EnumClass>(
    kClass: KClass<T>,
    private val ignoreCase: Boolean = false,
    private val aliases: Map<String, T> = emptyMap(),
    private val unknownFactory: (String) -> T?,
) : JsonAdapter<T>() {

    constructor(clazz: KClass<T>, default: (String) -> T?) : this(clazz, unknownFactory = default)

    private val values: List<T> = kClass.sealedSubclasses.mapNotNull { it.objectInstance }

    override fun fromJson(reader: JsonReader): T? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        val name = reader.nextString()
        return values.firstOrNull { it.name.equals(name, ignoreCase) } ?: aliases[name] ?: unknownFactory(name)
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        if (value == null) writer.nullValue() else writer.value(value.name)
    }
}
