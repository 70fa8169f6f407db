/*
 * Converts a tournament schedule's startTime and endTime, both nullable Long values, to and from a
 * JSON object through one boxed Long adapter from Moshi. Missing keys simply stay null, so no
 * defaults mask or reflective constructor is involved.
 */
package com.obledex.app.feature.tournament.data.entities.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RemoteTournament_ScheduleConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteTournament.ScheduleConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("startTime", "endTime")

  /**
   * javaObjectType asks for the boxed Long, which can carry null; the primitive type could not.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "startTime")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemoteTournament.ScheduleConfig").append(')') }

  override fun fromJson(reader: JsonReader): RemoteTournament.ScheduleConfig {
    var startTime: Long? = null
    var endTime: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> startTime = nullableLongAdapter.fromJson(reader)
        1 -> endTime = nullableLongAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteTournament.ScheduleConfig(
      startTime = startTime,
      endTime = endTime,
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteTournament.ScheduleConfig?) {
    // A null value is refused here rather than written as JSON null.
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
