/*
 * Reads and writes Challenge objects as JSON objects with six named fields, each handled by a
 * Moshi adapter built once from the supplied Moshi. fromJson fills local variables by field, fails
 * on a JSON null for challengeId, startDate or configuration, and fails later if any of those
 * three never appears. A bitmask records whether previewDate and progress were present. It then
 * picks either the plain constructor or a reflective constructor that fills in defaults for the
 * absent ones. toJson always writes all six names in a fixed order.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

@Suppress("unused", "UNCHECKED_CAST")
class ChallengeJsonAdapter(moshi: Moshi) : JsonAdapter<Challenge>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("challengeId", "startDate", "endDate", "previewDate",
            "configuration", "progress")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "challengeId")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
            "startDate")

    /**
     * Built for the same Date class as dateAdapter; the nullable type lets endDate and previewDate
     * hold null.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
            "endDate")

    private val challengeConfigurationAdapter: JsonAdapter<ChallengeConfiguration> =
            moshi.adapter(ChallengeConfiguration::class.java, emptySet(), "configuration")

    private val nullableGlobalProgressAggregationAdapter:
            JsonAdapter<GlobalProgressAggregation?> =
            moshi.adapter(GlobalProgressAggregation::class.java, emptySet(), "progress")

    @Volatile
    private var constructorRef: Constructor<Challenge>? = null

    override fun fromJson(reader: JsonReader): Challenge {
        var challengeId: String? = null
        var endDate: Date? = null
        var previewDate: Date? = null
        var configuration: ChallengeConfiguration? = null
        var progress: GlobalProgressAggregation? = null
        // Starts with every bit set; a set bit means "use the parameter's default". Clearing bit 3
        // marks previewDate as read, and clearing bit 5 marks progress as read.
        var mask0 = -1
        var startDate: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the matching index in options, or -1 for a name not listed there.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // challengeId
                    challengeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("challengeId", "challengeId", reader)
                }
                1 -> {
                    // startDate
                    startDate = dateAdapter.fromJson(reader)
                    // A JSON null is rejected at once. A field that is entirely absent is caught
                    // only after the loop, through missingProperty.
                    if (startDate == null) {
                        throw Util.unexpectedNull("startDate", "startDate", reader)
                    }
                }
                // endDate has no mask bit, so when it is absent null is passed and no default is
                // used.
                2 -> {
                    // endDate
                    endDate = nullableDateAdapter.fromJson(reader)
                }
                3 -> {
                    // previewDate
                    previewDate = nullableDateAdapter.fromJson(reader)
                    // Clears bit 3 (value 8) even when the JSON value is null, so an explicit null
                    // overrides the default.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // configuration
                    configuration = challengeConfigurationAdapter.fromJson(reader)
                    if (configuration == null) {
                        throw Util.unexpectedNull("configuration",
                            "configuration", reader)
                    }
                }
                5 -> {
                    // progress
                    progress = nullableGlobalProgressAggregationAdapter.fromJson(reader)
                    // Clears bit 5 (value 32), so an explicit null progress is kept rather than
                    // replaced by the default.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // Only when both bits are cleared: -1 with 8 and 32 removed gives 0xffffffd7. If progress
        // is missing, the mask stays 0xfffffff7 and the reflective path runs.
        if (mask0 == 0xffffffd7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Challenge(
                    challengeId = challengeId ?: throw Util.missingProperty("challengeId", "challengeId", reader),
                    startDate = startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
                    endDate = endDate,
                    previewDate = previewDate,
                    configuration = configuration ?: throw Util.missingProperty("configuration", "configuration", reader),
                    progress = progress
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("DEPRECATION")
            var localConstructor = this.constructorRef
            // Two threads may both find null and look the constructor up; each stores an
            // equivalent constructor.
            if (localConstructor == null) {
                // The parameters are the six properties, then the int mask, then the marker type
                // that Moshi's Util uses for Kotlin default-argument constructors.
                localConstructor = Challenge::class.java.getDeclaredConstructor(
                        String::class.java, Date::class.java, Date::class.java, Date::class.java,
                        ChallengeConfiguration::class.java, GlobalProgressAggregation::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // The final null fills the marker parameter. Required fields are still checked here,
            // so a missing one throws before construction.
            return localConstructor.newInstance(
                    challengeId ?: throw Util.missingProperty("challengeId", "challengeId", reader),
                    startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
                    endDate,
                    previewDate,
                    configuration ?: throw Util.missingProperty("configuration", "configuration", reader),
                    progress,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Challenge?) {
        // Null is not written as JSON null; callers must wrap this adapter with nullSafe() to get
        // that behaviour.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("challengeId")
        stringAdapter.toJson(writer, value_.challengeId)
        writer.name("startDate")
        dateAdapter.toJson(writer, value_.startDate)
        writer.name("endDate")
        nullableDateAdapter.toJson(writer, value_.endDate)
        writer.name("previewDate")
        nullableDateAdapter.toJson(writer, value_.previewDate)
        writer.name("configuration")
        challengeConfigurationAdapter.toJson(writer, value_.configuration)
        writer.name("progress")
        nullableGlobalProgressAggregationAdapter.toJson(writer, value_.progress)
        writer.endObject()
    }

    /**
     * The capacity of 31 is only an initial buffer size for the builder.
     */
    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("Challenge").append(')') }
}
