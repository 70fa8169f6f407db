/*
 * Reads and writes UpdatePlayerNameMessage as a JSON object whose "type" and "data" values go to
 * adapters obtained once from the supplied Moshi. The payload uses whatever adapter Moshi holds
 * for UpdatePlayerNameData. On input the keys may come in any order and unknown keys are skipped,
 * while output is always type and then data.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.UpdatePlayerNameData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdatePlayerNameMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UpdatePlayerNameMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> = moshi.adapter(MessageType::class.java,
      emptySet(), "type")

  private val updatePlayerNameDataAdapter: JsonAdapter<UpdatePlayerNameData> =
      moshi.adapter(UpdatePlayerNameData::class.java, emptySet(), "data")

  override fun toString(): String = "GeneratedJsonAdapter(UpdatePlayerNameMessage)"

  override fun fromJson(reader: JsonReader): UpdatePlayerNameMessage {
    var type: MessageType? = null
    var data_: UpdatePlayerNameData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "type", 1 is "data" and -1 is any other key, following the order of the options
      // list.
      when (reader.selectName(options)) {
        0 -> {
          type = messageTypeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("type", "type", reader)
        }
        1 -> {
          // A null payload throws at once instead of leaving data_ unset, which would otherwise
          // surface later as a missing property.
          data_ = updatePlayerNameDataAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("data_", "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the name and the value together drops the whole unknown entry, nested
          // structures included.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both values must have appeared by the time the object closes, otherwise missingProperty
    // throws.
    return UpdatePlayerNameMessage(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdatePlayerNameMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("data")
    updatePlayerNameDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
