/*
 * Converts RemoteDailyStreakConfig to and from JSON with Moshi. It matches the three keys by
 * position in a fixed options table and hands string and integer-list values to adapters obtained
 * once from the Moshi instance. Reading collects each field into a nullable local and skips
 * unknown keys. It builds the model only after the object closes, so a missing or null field fails
 * instead of producing a partial object.
 */
package com.obledex.app.feature.dailystreak.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteDailyStreakConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteDailyStreakConfig>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("configId", "jewelsBasic", "jewelsPlus")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "configId")

    /**
     * Int::class.javaObjectType gives the boxed Integer that a parameterized List type needs; this
     * one adapter serves both jewel lists.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(),
            "jewelsBasic"
        )

    override fun fromJson(reader: JsonReader): RemoteDailyStreakConfig {
        var configId: String? = null
        var jewelsBasic: List<Int>? = null
        var jewelsPlus: List<Int>? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // selectName returns the key's index in options, so 0, 1 and 2 must follow the order
            // configId, jewelsBasic, jewelsPlus. A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    configId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("configId", "configId", reader)
                }

                1 -> {
                    jewelsBasic = listOfIntAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("jewelsBasic", "jewelsBasic", reader)
                }

                2 -> {
                    jewelsPlus = listOfIntAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("jewelsPlus", "jewelsPlus", reader)
                }

                -1 -> {
                    // An unknown key such as "extra": 5 yields -1 and is skipped together with its
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Any key that never appeared in the object is still null here and throws a
        // missing-property error.
        return RemoteDailyStreakConfig(
            configId = configId
                ?: throw Util.missingProperty("configId", "configId", reader),
            jewelsBasic = jewelsBasic
                ?: throw Util.missingProperty("jewelsBasic", "jewelsBasic", reader),
            jewelsPlus = jewelsPlus
                ?: throw Util.missingProperty("jewelsPlus", "jewelsPlus", reader),
        )
    }

    /**
     * Null input is rejected, and keys are always written in the same order as the options table.
     */
    override fun toJson(writer: JsonWriter, value_: RemoteDailyStreakConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("configId")
        stringAdapter.toJson(writer, value_.configId)

        writer.name("jewelsBasic")
        listOfIntAdapter.toJson(writer, value_.jewelsBasic)

        writer.name("jewelsPlus")
        listOfIntAdapter.toJson(writer, value_.jewelsPlus)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RemoteDailyStreakConfig)"
}
