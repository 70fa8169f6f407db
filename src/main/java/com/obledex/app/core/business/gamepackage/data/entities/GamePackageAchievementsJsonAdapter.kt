/*
 * Converts GamePackageAchievements to and from a JSON object with six keys, using one value
 * adapter per property type taken from the Moshi instance at construction. fromJson accepts keys
 * in any order and skips unknown ones. It throws if language, localizations or descriptions is
 * null or absent. It also records in a bitmask which of achievementStartDate and achievementCount
 * appeared. When both appeared it calls the constructor directly; otherwise it calls a cached
 * defaults-aware constructor so the class's own defaults fill the missing ones. toJson writes all
 * six keys in a fixed order.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class GamePackageAchievementsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GamePackageAchievements>() {
    /**
     * Key order fixes the indices selectName returns below: 0 for language through 5 for
     * achievementCount, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("language", "localizations",
        "descriptions", "progress", "achievementStartDate", "achievementCount")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "language")

    /**
     * Built as a parameterized Map type so the adapter knows the value type of the map, which a
     * plain Map class would not carry.
     */
    private val mapOfStringLocalizationAdapter: JsonAdapter<Map<String, GamePackageAchievements.Localization>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            GamePackageAchievements.Localization::class.java), emptySet(), "localizations")

    private val mapOfStringAchievementDescriptionAdapter: JsonAdapter<Map<String, AchievementDescription>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            AchievementDescription::class.java), emptySet(), "descriptions")

    /**
     * A null or missing progress reads as null without error. Progress clears no mask bit, so it
     * never changes which constructor path is taken.
     */
    private val nullableProgressDescriptionAdapter: JsonAdapter<ProgressDescription?> =
        moshi.adapter(ProgressDescription::class.java, emptySet(), "progress")

    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
        "achievementStartDate")

    /**
     * Uses the boxed Integer type so a JSON null reads as null instead of failing as a primitive
     * int would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "achievementCount")

    @Volatile
    private var constructorRef: Constructor<GamePackageAchievements>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("GamePackageAchievements").append(')')
    }

    override fun fromJson(reader: JsonReader): GamePackageAchievements? {
        var language: String? = null
        var localizations: Map<String, GamePackageAchievements.Localization>? = null
        var descriptions: Map<String, AchievementDescription>? = null
        var progress: ProgressDescription? = null
        var achievementStartDate: Date? = null
        var achievementCount: Int? = null
        // A cleared bit marks a defaulted parameter as read, so its default is not applied
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key simply overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Drops the unknown key together with its whole value, however deeply nested.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    language = stringAdapter.fromJson(reader)
                    // An explicit JSON null throws here, naming the property and reader path; a
                    // key that never appears is caught after the loop by missingProperty instead.
                    if (language == null) {
                        throw Util.unexpectedNull("language", "language", reader)
                    }
                }
                1 -> {
                    localizations = mapOfStringLocalizationAdapter.fromJson(reader)
                    if (localizations == null) {
                        throw Util.unexpectedNull("localizations", "localizations", reader)
                    }
                }
                2 -> {
                    descriptions = mapOfStringAchievementDescriptionAdapter.fromJson(reader)
                    if (descriptions == null) {
                        throw Util.unexpectedNull("descriptions", "descriptions", reader)
                    }
                }
                3 -> progress = nullableProgressDescriptionAdapter.fromJson(reader)
                4 -> {
                    achievementStartDate = nullableDateAdapter.fromJson(reader)
                    // Clears bit 4, matching parameter index 4, even when the value read is null,
                    // so an explicit null replaces the constructor default.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    achievementCount = nullableIntAdapter.fromJson(reader)
                    // Clears bit 5 for parameter index 5 on the same terms.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // Equality means both defaulted properties were read, because -1 with bits 4 and 5 cleared
        // is 0xffffffcf. For example, if only achievementStartDate is present the mask is
        // 0xffffffef, which takes the reflective path so achievementCount gets its default.
        if (mask0 == 0xffffffcf.toInt()) {
            return GamePackageAchievements(
                language = language ?: throw Util.missingProperty("language", "language", reader),
                localizations = localizations ?: throw
                Util.missingProperty("localizations", "localizations", reader),
                descriptions = descriptions ?: throw
                Util.missingProperty("descriptions", "descriptions", reader),
                progress = progress,
                achievementStartDate = achievementStartDate,
                achievementCount = achievementCount
            )
        } else {
            // The defaults-aware constructor takes the six properties, then an int mask whose set
            // bits select defaults, then a marker argument that is passed as null.
            val localConstructor: Constructor<GamePackageAchievements> = this.constructorRef ?:
                GamePackageAchievements::class.java.getDeclaredConstructor(String::class.java,
                            Map::class.java,
                            Map::class.java,
                            ProgressDescription::class.java,
                            Date::class.java,
                            Integer::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Required properties still throw missingProperty before the call. The mask's set bits
            // make the constructor apply defaults for the unread parameters.
            return localConstructor.newInstance(
                language ?: throw Util.missingProperty("language", "language", reader),
                localizations ?: throw Util.missingProperty("localizations", "localizations",
                    reader),
                descriptions ?: throw Util.missingProperty("descriptions", "descriptions",
                    reader),
                progress,
                achievementStartDate,
                achievementCount,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: GamePackageAchievements?) {
        if (value == null) {
            // Null is rejected outright; a caller that needs to write null wraps this adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property name is written, nulls included; whether a null value shows up in the
        // output is left to the writer and the value adapter.
        writer.beginObject()
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("localizations")
        mapOfStringLocalizationAdapter.toJson(writer, value.localizations)
        writer.name("descriptions")
        mapOfStringAchievementDescriptionAdapter.toJson(writer, value.descriptions)
        writer.name("progress")
        nullableProgressDescriptionAdapter.toJson(writer, value.progress)
        writer.name("achievementStartDate")
        nullableDateAdapter.toJson(writer, value.achievementStartDate)
        writer.name("achievementCount")
        nullableIntAdapter.toJson(writer, value.achievementCount)
        writer.endObject()
    }
}
