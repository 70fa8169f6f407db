/*
 * Reads and writes MessageLogData as a JSON object with a single required "log" field. The nested
 * value is handed to a MessageLog adapter obtained from the same Moshi instance. fromJson keeps
 * the last "log" it sees and skips any other names, while toJson always writes exactly that one
 * field.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MessageLogDataJsonAdapter(moshi: Moshi) : JsonAdapter<MessageLogData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("log")

  private val messageLogAdapter: JsonAdapter<MessageLog> =
      moshi.adapter(MessageLog::class.java, emptySet(), "log")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("MessageLogData").append(')') }

  override fun fromJson(reader: JsonReader): MessageLogData {
    var log: MessageLog? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "log" and -1 for any name not in options.
      when (reader.selectName(options)) {
        0 -> {
          log = messageLogAdapter.fromJson(reader)
          // A JSON null for log fails here at once, before the later missing-field check.
          if (log == null) {
            throw Util.unexpectedNull("log", "log", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reached only when no "log" key appeared at all, so an input of {} throws after endObject.
    if (log == null) {
      throw Util.missingProperty("log", "log", reader)
    }
    return MessageLogData(
        log = log,
    )
  }

  override fun toJson(writer: JsonWriter, value_: MessageLogData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("log")
    messageLogAdapter.toJson(writer, value_.log)
    writer.endObject()
  }
}
