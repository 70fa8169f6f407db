/*
 * Reads and writes Tournament.ScheduleConfig as a JSON object with two optional numeric fields,
 * startTime and endTime, using Moshi's streaming API. Both fields share one nullable Long adapter.
 * Unlike a required field, an absent key and an explicit null both leave the field null, so any
 * subset of the keys deserializes.
 */
package com.obledex.app.feature.tournament.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class Tournament_ScheduleConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Tournament.ScheduleConfig>() {
    /**
     * selectName returns 0 for startTime, 1 for endTime and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("startTime", "endTime")

    /**
     * The boxed Long type lets a JSON null become a Kotlin null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "startTime")

    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("Tournament.ScheduleConfig").append(')')
        }

    override fun fromJson(reader: JsonReader): Tournament.ScheduleConfig {
        var startTime: Long? = null
        var endTime: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value.
                0 -> startTime = nullableLongAdapter.fromJson(reader)
                1 -> endTime = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // There is no missing-property check, so {} yields a config with both times null.
        return Tournament.ScheduleConfig(
            startTime = startTime,
            endTime = endTime,
        )
    }

    override fun toJson(writer: JsonWriter, value_: Tournament.ScheduleConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("startTime")
        nullableLongAdapter.toJson(writer, value_.startTime)
        writer.name("endTime")
        nullableLongAdapter.toJson(writer, value_.endTime)
        writer.endObject()
    }
}
