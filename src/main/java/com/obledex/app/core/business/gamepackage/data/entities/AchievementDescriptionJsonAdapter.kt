/*
 * Reads and writes AchievementDescription objects as JSON objects for Moshi. fromJson walks the
 * keys once, routing each through the options table to a per-type delegate adapter and recording
 * in a bit mask which optional fields appeared. After the object closes, it enforces the three
 * required fields. It then builds the instance through the primary constructor when every optional
 * field was present, or otherwise through the reflective defaults constructor cached in
 * constructorRef. toJson writes all twelve fields back under the same key names.
 */
package com.obledex.app.core.business.gamepackage.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AchievementDescriptionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AchievementDescription>() {
    /**
     * Caches the reflective constructor that applies Kotlin defaults; it is volatile so a lookup
     * made on one thread is seen by others, and two threads racing here merely look it up twice
     * and store equal results.
     */
    @Volatile
    private var constructorRef: Constructor<AchievementDescription>? = null
    private val options: JsonReader.Options
    private val stringAdapter: JsonAdapter<String>
    private val achievementTypeAdapter: JsonAdapter<AchievementType>
    private val listOfIntAdapter: JsonAdapter<List<Int>>
    private val achievementCalculationAdapter: JsonAdapter<AchievementCalculation>
    private val nullableBooleanAdapter: JsonAdapter<Boolean?>
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?>
    private val nullableIntAdapter: JsonAdapter<Int?>


    init {
        // The position of each name is the index selectName returns, so this order must match the
        // when branches in fromJson and the bit each branch clears.
        options = JsonReader.Options.of("name",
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
                "premiumTitle")
        // Delegates are resolved once per adapter instance from the Moshi passed in, so any
        // adapters registered there for these types are the ones used.
        stringAdapter = moshi.adapter(String::class.java, emptySet(), "name")
        achievementTypeAdapter = moshi.adapter(AchievementType::class.java, emptySet(), "type")
        // Elements are requested as boxed Integer, matching the runtime element type of the
        // List<Int> property.
        listOfIntAdapter = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "counts")
        achievementCalculationAdapter = moshi.adapter(AchievementCalculation::class.java, emptySet(), "calculation")
        // One delegate serves collectable, hidden and premiumTitle, and nullableIntAdapter
        // likewise serves startValue and minimumLevel; the trailing name is only the first field
        // each was requested for.
        nullableBooleanAdapter = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "collectable")
        nullableListOfStringAdapter = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "badgeTextColors")
        nullableIntAdapter = moshi.adapter(Int::class.javaObjectType, emptySet(), "startValue")
    }

    override fun toString(): String {
        return StringBuilder("GeneratedJsonAdapter").append("(AchievementDescription)").toString()
    }

    /**
     * Duplicate keys are accepted: the last value read wins, and its bit simply stays cleared.
     */
    override fun fromJson(reader: JsonReader): AchievementDescription {
        var constructorMask = -1 // a cleared bit marks an optional param that was read
        var nameVal: String? = null
        var typeVal: AchievementType? = null
        var countsVal: List<Int>? = null
        var calculationVal: AchievementCalculation? = null
        var collectableVal: Boolean? = null
        var hiddenVal: Boolean? = null
        var badgeTextColorsVal: List<String>? = null
        var badgeBgColorsVal: List<String>? = null
        var badgeEffectsVal: List<String>? = null
        var startValueVal: Int? = null
        var minimumLevelVal: Int? = null
        var premiumTitleVal: Boolean? = null
        // Expects a JSON object; any other token makes beginObject throw.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { // -1: name not found in options
                    // Unknown keys are consumed and dropped, so extra fields in the JSON never
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // 0: "name"
                    nameVal = stringAdapter.fromJson(reader)
                    // Required fields reject an explicit null at once, at the reader's current
                    // path; a key that never appears is caught only after endObject.
                    if (nameVal == null) throw Util.unexpectedNull("name", "name", reader)
                }
                1 -> {
                    // 1: "type"
                    typeVal = achievementTypeAdapter.fromJson(reader)
                    if (typeVal == null) throw Util.unexpectedNull("type", "type", reader)
                }
                2 -> {
                    // 2: "counts"
                    countsVal = listOfIntAdapter.fromJson(reader)
                    if (countsVal == null) throw Util.unexpectedNull("counts", "counts", reader)
                }
                3 -> {
                    // 3: "calculation"
                    calculationVal = achievementCalculationAdapter.fromJson(reader)
                    if (calculationVal == null) throw Util.unexpectedNull("calculation", "calculation", reader)
                    // calculation has a default, yet an explicit null still throws, and only an
                    // absent key falls back to NONE. Its parameter index 3 maps to bit value 8.
                    constructorMask = constructorMask and 8.inv()
                }
                4 -> {
                    // 4: "collectable"
                    collectableVal = nullableBooleanAdapter.fromJson(reader)
                    // Clearing the bit even when the value read is null means "collectable": null
                    // reaches the constructor as null, while a missing key gets the default false.
                    constructorMask = constructorMask and 0x10.inv()
                }
                5 -> {
                    // 5: "hidden"
                    hiddenVal = nullableBooleanAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0x20.inv()
                }
                6 -> {
                    // 6: "badgeTextColors"
                    badgeTextColorsVal = nullableListOfStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0x40.inv()
                }
                7 -> {
                    // 7: "badgeBgColors"
                    badgeBgColorsVal = nullableListOfStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0x80.inv()
                }
                8 -> {
                    // 8: "badgeEffects"
                    badgeEffectsVal = nullableListOfStringAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0x100.inv()
                }
                9 -> {
                    // 9: "startValue"
                    startValueVal = nullableIntAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0x200.inv()
                }
                10 -> {
                    // 10: "minimumLevel"
                    minimumLevelVal = nullableIntAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0x400.inv()
                }
                11 -> {
                    // 11: "premiumTitle"
                    premiumTitleVal = nullableBooleanAdapter.fromJson(reader)
                    constructorMask = constructorMask and 0x800.inv()
                }
            }
        }
        reader.endObject()
        // Starting from -1, clearing bits 3 to 11 (0xFF8) leaves 0xFFFFF007, so equality means
        // every optional key was present. On the direct path the calculation cast cannot fail,
        // since its bit clears only after the null check. If, say, only hidden were absent, the
        // mask would be 0xFFFFF027 and the defaults path would run.
        return if (constructorMask == 0xFFFFF007.toInt()) {
            // All optional params were read; use the primary constructor directly.
            AchievementDescription(nameVal ?: throw Util.missingProperty("name", "name", reader), typeVal ?: throw Util.missingProperty("type", "type", reader), countsVal ?: throw Util.missingProperty("counts", "counts", reader), calculationVal as AchievementCalculation, collectableVal as Boolean?, hiddenVal as Boolean?, badgeTextColorsVal as List<String>?, badgeBgColorsVal as List<String>?, badgeEffectsVal as List<String>?, startValueVal as Int?, minimumLevelVal as Int?, premiumTitleVal as Boolean?)
        } else {
            // Some optional params are missing; use the synthetic constructor that
            // takes the mask and the default constructor marker and fills in defaults.
            val localConstructor = constructorRef
                    ?: AchievementDescription::class.java.getDeclaredConstructor(
                            String::class.java, AchievementType::class.java, List::class.java, AchievementCalculation::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType, List::class.java, List::class.java, List::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            // Arguments follow the declared parameter order, then the mask, whose set bits tell
            // the synthetic constructor which parameters to replace with defaults, then a null
            // marker. The required values are still checked here, so a missing one throws
            // missingProperty instead of reaching the constructor.
            localConstructor.newInstance(
                    // param 0: name
                    nameVal ?: throw Util.missingProperty("name", "name", reader),
                    // param 1: type
                    typeVal ?: throw Util.missingProperty("type", "type", reader),
                    // param 2: counts
                    countsVal ?: throw Util.missingProperty("counts", "counts", reader),
                    // param 3: calculation
                    calculationVal,
                    // param 4: collectable
                    collectableVal,
                    // param 5: hidden
                    hiddenVal,
                    // param 6: badgeTextColors
                    badgeTextColorsVal,
                    // param 7: badgeBgColors
                    badgeBgColorsVal,
                    // param 8: badgeEffects
                    badgeEffectsVal,
                    // param 9: startValue
                    startValueVal,
                    // param 10: minimumLevel
                    minimumLevelVal,
                    // param 11: premiumTitle
                    premiumTitleVal,
                    // param 12: constructorMask
                    constructorMask,
                    // param 13: default constructor marker
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AchievementDescription?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, including defaults such as calculation NONE; null-valued ones
        // emit a JSON null or are dropped, according to the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("type")
        achievementTypeAdapter.toJson(writer, value.type)
        writer.name("counts")
        listOfIntAdapter.toJson(writer, value.counts)
        writer.name("calculation")
        achievementCalculationAdapter.toJson(writer, value.calculation)
        // With serializeNulls off, a null collectable or hidden is dropped here and reads back
        // through fromJson as false, not null.
        writer.name("collectable")
        nullableBooleanAdapter.toJson(writer, value.collectable)
        writer.name("hidden")
        nullableBooleanAdapter.toJson(writer, value.hidden)
        writer.name("badgeTextColors")
        nullableListOfStringAdapter.toJson(writer, value.badgeTextColors)
        writer.name("badgeBgColors")
        nullableListOfStringAdapter.toJson(writer, value.badgeBgColors)
        writer.name("badgeEffects")
        nullableListOfStringAdapter.toJson(writer, value.badgeEffects)
        writer.name("startValue")
        nullableIntAdapter.toJson(writer, value.startValue)
        writer.name("minimumLevel")
        nullableIntAdapter.toJson(writer, value.minimumLevel)
        writer.name("premiumTitle")
        nullableBooleanAdapter.toJson(writer, value.premiumTitle)
        writer.endObject()
    }
}
