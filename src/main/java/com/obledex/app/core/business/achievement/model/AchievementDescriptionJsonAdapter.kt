/*
 * Converts AchievementDescription to and from JSON objects with Moshi. Each field is handed to a
 * nested adapter that is obtained once from the Moshi instance when this adapter is built. Reading
 * accepts keys in any order and matches them against a fixed option list. It collects the values
 * in local variables and records in an integer bitmask which optional fields appeared. At the end
 * it calls the constructor directly when every optional field was present, and otherwise calls a
 * reflective constructor that fills in defaults. Writing emits all twelve keys in a fixed order.
 * The cached reflective constructor is the only state shared across calls.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AchievementDescriptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AchievementDescription>() {

    /**
     * selectName in fromJson returns positions in this list, so reordering it requires renumbering
     * the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "type",
        "counts",
        "calculation",
        "collectable",
        "hidden",
        "badgeTextColors",
        "badgeBgColors",
        "badgeEffects",
        "startValue",
        "minimumLevel",
        "premiumTitle"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name"
    )

    private val achievementTypeAdapter: JsonAdapter<AchievementType?> = moshi.adapter(
        AchievementType::class.java,
        emptySet(),
        "type"
    )

    /**
     * The element type is the boxed Integer because a generic list cannot hold primitives.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            Int::class.javaObjectType
        ),
        emptySet(),
        "counts"
    )

    private val achievementCalculationAdapter: JsonAdapter<AchievementCalculation> =
        moshi.adapter(
            AchievementCalculation::class.java,
            emptySet(),
            "calculation"
        )

    /**
     * collectable, hidden and premiumTitle share this adapter, and a JSON null yields a Kotlin
     * null rather than an error.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "collectable"
    )

    /**
     * badgeTextColors, badgeBgColors and badgeEffects share this adapter.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            String::class.java
        ),
        emptySet(),
        "badgeTextColors"
    )

    /**
     * startValue and minimumLevel share this adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "startValue"
    )

    @Volatile
    private var constructorRef: Constructor<AchievementDescription>? = null

    override fun fromJson(reader: JsonReader): AchievementDescription {
        var name: String? = null
        var type: AchievementType? = null
        var counts: List<Int>? = null
        var calculation: AchievementCalculation? = null
        var collectable: Boolean? = null
        var hidden: Boolean? = null
        var badgeTextColors: List<String>? = null
        var badgeBgColors: List<String>? = null
        var badgeEffects: List<String>? = null
        var startValue: Int? = null
        var minimumLevel: Int? = null
        var premiumTitle: Boolean? = null
        // This starts with all bits set. Each optional field that is read clears its own bit, from
        // bit 3 for calculation up to bit 11 for premiumTitle, so a bit still set at the end means
        // that key never appeared.
        var mask1 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their values. A repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a required field fails here with unexpectedNull. An absent
                    // key fails later with missingProperty.
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                }

                1 -> {
                    type = achievementTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                }

                2 -> {
                    counts = listOfIntAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("counts", "counts", reader)
                }

                3 -> {
                    calculation = achievementCalculationAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("calculation", "calculation", reader)

                    // calculation rejects JSON null like the required fields, yet it clears a mask
                    // bit because it may be omitted.
                    mask1 = mask1 and 0xFFFFFFF7u.toInt()
                }

                4 -> {
                    // A JSON null is accepted here and still counts as present, so the explicit
                    // null overrides any default.
                    collectable = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFEFu.toInt()
                }

                5 -> {
                    hidden = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFDFu.toInt()
                }

                6 -> {
                    badgeTextColors = nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFFBFu.toInt()
                }

                7 -> {
                    badgeBgColors = nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFF7Fu.toInt()
                }

                8 -> {
                    badgeEffects = nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFEFFu.toInt()
                }

                9 -> {
                    startValue = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFDFFu.toInt()
                }

                10 -> {
                    minimumLevel = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFFBFFu.toInt()
                }

                11 -> {
                    premiumTitle = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0xFFFFF7FFu.toInt()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // 0xFFFFF007 is -1 with bits 3 through 11 cleared, which happens only when all nine
        // optional keys were read. For example, input with only name, type and counts leaves mask1
        // at -1 and takes the reflective path below.
        if (mask1 == 0xFFFFF007u.toInt()) {
            // calculation is non-null at this point because its cleared bit proves it was read,
            // and that read throws on null.
            return AchievementDescription(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                counts = counts ?: throw Util.missingProperty("counts", "counts", reader),
                calculation = calculation as AchievementCalculation,
                collectable = collectable,
                hidden = hidden,
                badgeTextColors = badgeTextColors,
                badgeBgColors = badgeBgColors,
                badgeEffects = badgeEffects,
                startValue = startValue,
                minimumLevel = minimumLevel,
                premiumTitle = premiumTitle
            )
        }

        var localConstructorRef = constructorRef
        if (localConstructorRef == null) {
            // The parameter list mirrors the twelve properties, then the int bitmask, then the
            // marker parameter. The types must match the declaration exactly, or
            // getDeclaredConstructor throws NoSuchMethodException.
            localConstructorRef = AchievementDescription::class.java.getDeclaredConstructor(
                String::class.java,
                AchievementType::class.java,
                MutableList::class.java,
                AchievementCalculation::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                MutableList::class.java,
                MutableList::class.java,
                MutableList::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = localConstructorRef
        }

        // Parameters whose mask bit is still set take their declared default instead of the null
        // passed here. The required fields are still checked here, since they carry no bit.
        return localConstructorRef.newInstance(
            name ?: throw Util.missingProperty("name", "name", reader),
            type ?: throw Util.missingProperty("type", "type", reader),
            counts ?: throw Util.missingProperty("counts", "counts", reader),
            calculation,
            collectable,
            hidden,
            badgeTextColors,
            badgeBgColors,
            badgeEffects,
            startValue,
            minimumLevel,
            premiumTitle,
            mask1,
            null
        )
    }

    /**
     * The parameter is nullable because of the JsonAdapter signature, but a null is rejected here
     * instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: AchievementDescription?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        // Every key is written, including null values. Whether nulls actually appear in the output
        // depends on the writer's serializeNulls setting.
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)

        writer.name("type")
        achievementTypeAdapter.toJson(writer, value_.type)

        writer.name("counts")
        listOfIntAdapter.toJson(writer, value_.counts)

        writer.name("calculation")
        achievementCalculationAdapter.toJson(writer, value_.calculation)

        writer.name("collectable")
        nullableBooleanAdapter.toJson(writer, value_.collectable)

        writer.name("hidden")
        nullableBooleanAdapter.toJson(writer, value_.hidden)

        writer.name("badgeTextColors")
        nullableListOfStringAdapter.toJson(writer, value_.badgeTextColors)

        writer.name("badgeBgColors")
        nullableListOfStringAdapter.toJson(writer, value_.badgeBgColors)

        writer.name("badgeEffects")
        nullableListOfStringAdapter.toJson(writer, value_.badgeEffects)

        writer.name("startValue")
        nullableIntAdapter.toJson(writer, value_.startValue)

        writer.name("minimumLevel")
        nullableIntAdapter.toJson(writer, value_.minimumLevel)

        writer.name("premiumTitle")
        nullableBooleanAdapter.toJson(writer, value_.premiumTitle)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AchievementDescription)"
    }
}
