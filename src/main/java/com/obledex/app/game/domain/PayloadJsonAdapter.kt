/*
 * Reads and writes Payload as a JSON object with one logs field, passing the list to the
 * List<SdkLog> adapter that Moshi supplies. The options table lets selectName match field names by
 * index.
 */
package com.obledex.app.game.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PayloadJsonAdapter(moshi: Moshi) : JsonAdapter<Payload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("logs")

  private val listOfSdkLogAdapter: JsonAdapter<List<SdkLog>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SdkLog::class.java), emptySet(),
      "logs")

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Payload").append(')')
          }

  public override fun fromJson(reader: JsonReader): Payload {
    var logs: List<SdkLog>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for logs and -1 for any other name, and that name is skipped together
      // with its value.
      when (reader.selectName(options)) {
        0 -> {
          // If logs appears more than once, the last value wins; an explicit JSON null throws
          // here.
          logs = listOfSdkLogAdapter.fromJson(reader) ?: throw Util.unexpectedNull("logs", "logs",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A payload without a logs field throws instead of defaulting to an empty list.
    return Payload(
        logs = logs ?: throw Util.missingProperty("logs", "logs", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Payload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("logs")
    listOfSdkLogAdapter.toJson(writer, value_.logs)
    writer.endObject()
  }
}
