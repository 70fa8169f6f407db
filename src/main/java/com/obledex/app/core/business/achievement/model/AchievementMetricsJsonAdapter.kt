/*
 * Reads and writes AchievementMetrics as JSON, mapping field names to option indexes and passing
 * each value to a Moshi adapter for String, Int or nullable Int. fromJson records in a bit mask
 * which defaulted properties were present. It then calls either the primary constructor or a
 * reflective constructor that fills in the missing defaults. The reflective constructor is looked
 * up once and cached in a volatile field.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AchievementMetricsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AchievementMetrics>() {
    /**
     * The order here gives the index that selectName returns below and the bit position of each
     * property in mask0.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "origin", "level",
            "rarity", "difficulty")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "level")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "rarity")

    @Volatile
    private var constructorRef: Constructor<AchievementMetrics>? = null

    @Suppress("UNCHECKED_CAST", "RedundantNullableReturnType")
    override fun fromJson(reader: JsonReader): AchievementMetrics {
        var name: String? = null
        var origin: String? = null
        // The 0 is only a placeholder: when level is absent, its bit stays set, and the default
        // constructor supplies the declared default of 1.
        var level: Int? = 0
        var rarity: Int? = null
        var difficulty: Int? = null
        // A cleared bit marks a property with a default value that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Name and origin have no default, so an explicit JSON null throws here, and an
                // absent field throws missingProperty at construction.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> origin = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("origin", "origin", reader)
                2 -> {
                    level = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("level", "level", reader)
                    // Bit 2 matches level's position both in options and in the constructor's
                    // parameter list.
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    rarity = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    difficulty = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, JSON with level but no rarity or difficulty clears only bit 2 of mask0.
        // Bits 3 and 4 stay set, so this test fails, and the default constructor gives rarity and
        // difficulty their null defaults.
        if (mask0 == ((1 shl 2) or (1 shl 3) or (1 shl 4)).inv()) {
            // Every defaulted property was read, so the primary constructor is enough.
            return AchievementMetrics(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                origin = origin ?: throw Util.missingProperty("origin", "origin", reader),
                level = level as Int,
                rarity = rarity,
                difficulty = difficulty
            )
        } else {
            // Let the synthetic constructor fill in the missing defaults.
            val localConstructor: Constructor<AchievementMetrics> = this.constructorRef
                ?: AchievementMetrics::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments follow the declared parameter order: the five properties, then the
            // mask of defaults to apply, then a null marker. Concurrent first calls may each look
            // up the constructor, and each stores an equivalent reference.
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                origin ?: throw Util.missingProperty("origin", "origin", reader),
                level,
                rarity,
                difficulty,
                mask0,
                null
            )
        }
    }

    /**
     * All five properties are written, in declaration order. A null value throws instead of
     * producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: AchievementMetrics?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("origin")
        this.stringAdapter.toJson(writer, value_.origin)
        writer.name("level")
        this.intAdapter.toJson(writer, value_.level)
        writer.name("rarity")
        this.nullableIntAdapter.toJson(writer, value_.rarity)
        writer.name("difficulty")
        this.nullableIntAdapter.toJson(writer, value_.difficulty)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("AchievementMetrics").append(')')
    }
}
