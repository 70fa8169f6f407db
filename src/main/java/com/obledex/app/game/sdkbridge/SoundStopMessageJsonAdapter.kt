/*
 * Converts a SoundStopMessage to and from a JSON object with the keys type and data, and hands
 * each value to the Moshi adapter for its own type. fromJson reads the object once, matches names
 * by their position in options and skips unknown keys. It builds the message only after endObject,
 * and only once both values are present. toJson always writes type and then data.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SoundStopData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] générée pour [SoundStopMessage]
 */
class SoundStopMessageJsonAdapter(moshi: Moshi) : JsonAdapter<SoundStopMessage>() {
  /**
   * The index order here is what the when branches match: 0 is type, 1 is data, and -1 is any
   * other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  private val soundStopDataAdapter: JsonAdapter<SoundStopData> =
      moshi.adapter(SoundStopData::class.java, emptySet(), "data")

  /**
   * The capacity of 38 is the exact length: 21 for the prefix, 16 for SoundStopMessage and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SoundStopMessage").append(')')
  }

  override fun fromJson(reader: JsonReader): SoundStopMessage {
    var type0: MessageType? = null
    var data_0: SoundStopData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated key overwrites the earlier value, so the last occurrence wins.
          type0 = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        1 -> {
          data_0 = soundStopDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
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
    return SoundStopMessage(
        type = type0 ?: throw Util.missingProperty("type", "type", reader),
        data = data_0 ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SoundStopMessage?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value.type)
    writer.name("data")
    soundStopDataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
