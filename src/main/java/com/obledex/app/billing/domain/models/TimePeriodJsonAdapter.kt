/*
 * Converts TimePeriod to and from a JSON object with the fields numberOfUnits and unit, using a
 * Moshi adapter for each field that is obtained once in the constructor. Reading matches field
 * names against a fixed option list, skips unknown fields, and throws a JsonDataException when a
 * field is an explicit null or is absent.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TimePeriodJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TimePeriod>() {
    /**
     * selectName returns index 0 or 1 according to this order, and the when branches in fromJson
     * rely on it, so keep the two in sync.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("numberOfUnits", "unit")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "numberOfUnits")

    private val timeUnitAdapter: JsonAdapter<TimeUnit> = moshi.adapter(TimeUnit::class.java,
        emptySet(), "unit")

    @OptIn(ExperimentalStdlibApi::class)
    public override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("TimePeriod").append(')')
    }

    public override fun fromJson(reader: JsonReader): TimePeriod {
        // Both fields start null, so a value that is still null after the loop means the field
        // never appeared; an explicit JSON null is already rejected inside the loop.
        var numberOfUnits: Int? = null
        var unit: TimeUnit? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> numberOfUnits = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numberOfUnits",
                    "numberOfUnits", reader)
                1 -> unit = timeUnitAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unit",
                    "unit", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TimePeriod(
            numberOfUnits = numberOfUnits ?: throw Util.missingProperty("numberOfUnits",
                "numberOfUnits", reader),
            unit = unit ?: throw Util.missingProperty("unit", "unit", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value: TimePeriod?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("numberOfUnits")
        intAdapter.toJson(writer, value.numberOfUnits)
        writer.name("unit")
        timeUnitAdapter.toJson(writer, value.unit)
        writer.endObject()
    }
}
