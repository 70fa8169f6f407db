/*
 * Converts a TriggerHapticFeedbackMessage to and from a JSON object with the keys type and data.
 * Each value goes through the Moshi adapter for its own type. fromJson fills two nullable locals
 * in a single pass over the names and ignores unknown keys. It then requires both locals to be set
 * before building the message. toJson writes the two names in a fixed order.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.HapticFeedbackData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] générée pour [TriggerHapticFeedbackMessage]
 */
class TriggerHapticFeedbackMessageJsonAdapter(moshi: Moshi) :
    JsonAdapter<TriggerHapticFeedbackMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  private val hapticFeedbackDataAdapter: JsonAdapter<HapticFeedbackData> =
      moshi.adapter(HapticFeedbackData::class.java, emptySet(), "data")

  /**
   * 50 is 21 for the prefix, 28 for TriggerHapticFeedbackMessage and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("TriggerHapticFeedbackMessage").append(')')
  }

  override fun fromJson(reader: JsonReader): TriggerHapticFeedbackMessage {
    var type0: MessageType? = null
    var data_0: HapticFeedbackData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type0 = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        1 -> {
          data_0 = hapticFeedbackDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // This consumes the closing brace before the required-value checks, so a missing key is
    // reported only after the whole object has been read.
    reader.endObject()
    return TriggerHapticFeedbackMessage(
        type = type0 ?: throw Util.missingProperty("type", "type", reader),
        data = data_0 ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: TriggerHapticFeedbackMessage?) {
    // Null is rejected rather than written, and callers that need null output must wrap the
    // adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value.type)
    writer.name("data")
    hapticFeedbackDataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
