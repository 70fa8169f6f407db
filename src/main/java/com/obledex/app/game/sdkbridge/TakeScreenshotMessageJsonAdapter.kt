/*
 * Converts a TakeScreenshotMessage to and from a two-key JSON object, type and data, and delegates
 * each value to the Moshi adapter for its type. fromJson collects both values in one pass, skips
 * names outside options, and builds the message only after the object is closed. toJson always
 * writes type and then data.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] générée pour [TakeScreenshotMessage]
 */
class TakeScreenshotMessageJsonAdapter(moshi: Moshi) : JsonAdapter<TakeScreenshotMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  private val takeScreenshotDataAdapter: JsonAdapter<TakeScreenshotData> =
      moshi.adapter(TakeScreenshotData::class.java, emptySet(), "data")

  /**
   * 43 is 21 for the prefix, 21 for TakeScreenshotMessage and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("TakeScreenshotMessage").append(')')
  }

  override fun fromJson(reader: JsonReader): TakeScreenshotMessage {
    var type0: MessageType? = null
    var data_0: TakeScreenshotData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A key present with a JSON null fails here through unexpectedNull, while a missing key
          // fails later, at construction, through missingProperty. Both throw a JsonDataException.
          type0 = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        1 -> {
          data_0 = takeScreenshotDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TakeScreenshotMessage(
        type = type0 ?: throw Util.missingProperty("type", "type", reader),
        data = data_0 ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: TakeScreenshotMessage?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value.type)
    writer.name("data")
    takeScreenshotDataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
