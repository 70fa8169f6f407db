/*
 * Moshi JSON adapter that converts between AchievementLevel objects and JSON objects with eight
 * named fields. Reading collects each field into a local, tracking in a bitmask which fields that
 * have constructor defaults were actually present. The mask then decides between the plain
 * constructor and Kotlin's synthetic defaults constructor, which is looked up once by reflection
 * and cached. Writing always emits all eight fields in a fixed order.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AchievementLevelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AchievementLevel>() {
    /**
     * The index of each name here is the value selectName returns in fromJson, so the when
     * branches depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "level",
        "levelCount",
        "progress",
        "effect",
        "text",
        "textColors",
        "backgroundColors",
        "enabled",
    )

    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(
        Float::class.javaObjectType,
        emptySet(),
        "progress",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "effect",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "text",
    )

    /**
     * A single Int adapter and a single ColorList adapter each serve two properties, because
     * values of the same type share an adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "level",
    )

    private val colorListAdapter: JsonAdapter<ColorList> = moshi.adapter(
        ColorList::class.java,
        emptySet(),
        "textColors",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "enabled",
    )

    /**
     * This field caches the reflective constructor. If two threads race, both look it up and
     * either result is stored, which is harmless.
     */
    @Volatile
    private var constructorRef: Constructor<AchievementLevel>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(AchievementLevel)"
    }

    override fun fromJson(reader: JsonReader): AchievementLevel {
        var level: Int? = null
        var levelCount: Int? = null
        var progress: Float? = null
        var effect: String? = null
        var text: String? = null
        var textColors: ColorList? = null
        var backgroundColors: ColorList? = null
        // This is only a placeholder. If "enabled" is absent, its mask bit stays set, so the
        // constructor default replaces this false.
        var enabled: Boolean? = false
        // All bits start set. Clearing bit n records that parameter n was read, so the constructor
        // must not fill in its default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a non-null field throws here. A missing field is only
                    // reported after the whole object has been read.
                    level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
                }
                1 -> {
                    levelCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("levelCount", "levelCount", reader)
                }

                2 -> {
                    // An explicit JSON null is still accepted and clears the bit, so it overrides
                    // any default with null.
                    progress = nullableFloatAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }

                3 -> {
                    effect = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }

                4 -> {
                    text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "text",
                        "text",
                        reader,
                    )
                }

                5 -> {
                    textColors = colorListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("textColors", "textColors", reader)
                }

                6 -> {
                    backgroundColors = colorListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backgroundColors", "backgroundColors", reader)
                }

                7 -> {
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                    mask = mask and 0x80.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFF73 is -1 with bits 0x4, 0x8 and 0x80 cleared (0x8C in total), meaning progress,
        // effect and enabled were all present. Example: if effect is missing, the mask ends as
        // 0xFFFFFF7B and the reflective path is taken instead.
        if (mask == 0xFFFFFF73.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AchievementLevel(
                level = level ?: throw Util.missingProperty("level", "level", reader),
                levelCount = levelCount ?: throw Util.missingProperty("levelCount", "levelCount", reader),
                progress = progress,
                effect = effect,
                text = text ?: throw Util.missingProperty("text", "text", reader),
                textColors = textColors ?: throw Util.missingProperty("textColors", "textColors", reader),
                backgroundColors = backgroundColors ?: throw Util.missingProperty("backgroundColors", "backgroundColors", reader),
                enabled = enabled!!,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AchievementLevel> = this.constructorRef ?:
            AchievementLevel::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Float::class.javaObjectType,
                String::class.java, String::class.java, ColorList::class.java, ColorList::class.java,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The arguments are the eight fields, then the mask, which tells the synthetic
            // constructor which parameters to default, then null for the marker parameter.
            return localConstructor.newInstance(
                level ?: throw Util.missingProperty("level", "level", reader),
                levelCount ?: throw Util.missingProperty("levelCount", "levelCount", reader),
                progress,
                effect,
                text ?: throw Util.missingProperty("text", "text", reader),
                textColors ?: throw Util.missingProperty("textColors", "textColors", reader),
                backgroundColors ?: throw Util.missingProperty("backgroundColors", "backgroundColors", reader),
                enabled,
                mask,
                null
            )
        }
    }

    /**
     * Fields are written in the same order as the options list. Null progress and effect values go
     * through the nullable adapters, and the writer's own settings decide how those nulls are
     * emitted.
     */
    override fun toJson(writer: JsonWriter, value_: AchievementLevel?) {
        if (value_ == null) {
            // Only the top-level value is rejected here. Callers that need to write null must wrap
            // the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("level")
        intAdapter.toJson(writer, value_.level)
        writer.name("levelCount")
        intAdapter.toJson(writer, value_.levelCount)
        writer.name("progress")
        nullableFloatAdapter.toJson(writer, value_.progress)
        writer.name("effect")
        nullableStringAdapter.toJson(writer, value_.effect)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("textColors")
        colorListAdapter.toJson(writer, value_.textColors)
        writer.name("backgroundColors")
        colorListAdapter.toJson(writer, value_.backgroundColors)
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.endObject()
    }
}
