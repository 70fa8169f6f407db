/*
 * Converts GamePackageAchievements.Localization to and from JSON. name and titles are required,
 * and an explicit null for either throws. rewards, explanation and items are nullable, and each
 * one read clears its bit in a mask. If all three were read the constructor is called directly;
 * otherwise a cached defaults-aware constructor applies defaults for the unread ones. toJson
 * writes all five keys in a fixed order.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GamePackageAchievements_LocalizationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GamePackageAchievements.Localization>() {
    /**
     * Indices returned by selectName follow this order: 0 for name through 4 for items, and -1 for
     * unknown keys.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "titles", "rewards",
        "explanation", "items")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "titles")

    /**
     * Shared by rewards and items; a JSON null for either reads as null.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "rewards")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "explanation")

    /**
     * Looked up on the first call that misses any optional key, then reused; concurrent first
     * calls may each perform the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GamePackageAchievements.Localization>? = null

    override fun toString(): String = buildString(58) {
        append("GeneratedJsonAdapter(").append("GamePackageAchievements.Localization")
        append(')')
    }

    override fun fromJson(reader: JsonReader): GamePackageAchievements.Localization? {
        var name: String? = null
        var titles: List<String>? = null
        var rewards: List<String>? = null
        var explanation: String? = null
        var items: List<String>? = null
        // A cleared bit marks a defaulted parameter as read, so its default is not applied
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Skips an unrecognised key together with its full value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    // An explicit null throws right away; an absent name is reported after the
                    // loop by missingProperty.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                1 -> {
                    titles = listOfStringAdapter.fromJson(reader)
                    if (titles == null) {
                        throw Util.unexpectedNull("titles", "titles", reader)
                    }
                }
                2 -> {
                    rewards = nullableListOfStringAdapter.fromJson(reader)
                    // Clears bit 2 for parameter index 2, even if the value read is null.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    explanation = nullableStringAdapter.fromJson(reader)
                    // Clears bit 3 for explanation, parameter index 3.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    items = nullableListOfStringAdapter.fromJson(reader)
                    // Clears bit 4 for items, parameter index 4.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe3 is -1 with bits 2, 3 and 4 cleared, meaning every optional key was read. For
        // example, with rewards and explanation but no items the mask is 0xfffffff3, so the
        // reflective path runs and items receives its default.
        if (mask0 == 0xffffffe3.toInt()) {
            return GamePackageAchievements.Localization(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                titles = titles ?: throw Util.missingProperty("titles", "titles", reader),
                rewards = rewards,
                explanation = explanation,
                items = items
            )
        } else {
            // The constructor signature is the five properties, an int mask and a marker argument,
            // which is passed as null.
            val localConstructor: Constructor<GamePackageAchievements.Localization> = this.constructorRef
                ?: GamePackageAchievements.Localization::class.java.getDeclaredConstructor(String::class.java,
                List::class.java,
                List::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The required checks run before the call, so a missing name or titles throws rather
            // than reaching the constructor.
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                titles ?: throw Util.missingProperty("titles", "titles", reader),
                rewards,
                explanation,
                items,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: GamePackageAchievements.Localization?) {
        if (value == null) {
            // Null input is rejected; nullSafe() is the way to allow it.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including null rewards, explanation or items.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("titles")
        listOfStringAdapter.toJson(writer, value.titles)
        writer.name("rewards")
        nullableListOfStringAdapter.toJson(writer, value.rewards)
        writer.name("explanation")
        nullableStringAdapter.toJson(writer, value.explanation)
        writer.name("items")
        nullableListOfStringAdapter.toJson(writer, value.items)
        writer.endObject()
    }
}
