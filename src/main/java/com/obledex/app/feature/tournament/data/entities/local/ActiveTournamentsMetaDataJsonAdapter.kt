/*
 * Moshi adapter that reads and writes ActiveTournamentsMetaData as a JSON object with "ids" and
 * "timestamp" keys. fromJson scans the object once, matching keys through the options table and
 * skipping unknown ones, then builds the object after endObject. toJson writes both keys in a
 * fixed order.
 */
package com.obledex.app.feature.tournament.data.entities.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ActiveTournamentsMetaDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ActiveTournamentsMetaData>() {
  /**
   * selectName returns each key's position in this list, so index 0 means ids and index 1 means
   * timestamp.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ids", "timestamp")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "ids")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "timestamp")

  public override fun toString(): String = "GeneratedJsonAdapter(ActiveTournamentsMetaData)"

  public override fun fromJson(reader: JsonReader): ActiveTournamentsMetaData {
    var ids: List<String>? = null
    var timestamp: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ids = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ids", "ids",
            reader)
        1 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When timestamp is absent, the constructor default is used, so the object gets the current
    // EloClock time instead of failing to decode; ids has no default and is always required.
    return if (timestamp != null) {
        ActiveTournamentsMetaData(
          ids = ids ?: throw Util.missingProperty("ids", "ids", reader),
          timestamp = timestamp
        )
    } else {
        ActiveTournamentsMetaData(
      ids = ids ?: throw Util.missingProperty("ids", "ids", reader))
    }
  }

  /**
   * Both keys are always written, so an object decoded from this output keeps its original
   * timestamp rather than taking a new one.
   */
  public override fun toJson(writer: JsonWriter, value_: ActiveTournamentsMetaData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ids")
    listOfStringAdapter.toJson(writer, value_.ids)
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }
}
