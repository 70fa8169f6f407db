/*
 * Converts a SelectPlayerMessage to and from a JSON object with the keys "type" and "data", using
 * Moshi. The constructor looks up one adapter per field from the given Moshi instance. fromJson
 * walks the object's names, hands each known value to the matching field adapter and keeps the
 * result in a nullable local. It builds the message only after the object is closed. toJson writes
 * both keys in a fixed order.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SelectPlayerData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SelectPlayerMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SelectPlayerMessage>() {
  /**
   * The position in this list is what selectName returns: 0 for "type", 1 for "data", and -1 for
   * any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type",
      "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  private val selectPlayerDataAdapter: JsonAdapter<SelectPlayerData> =
      moshi.adapter(SelectPlayerData::class.java, emptySet(), "data")

  override fun toString(): String = "GeneratedJsonAdapter(SelectPlayerMessage)"

  override fun fromJson(reader: JsonReader): SelectPlayerMessage {
    var type: MessageType? = null
    var data_: SelectPlayerData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName consumes the name only when it matches. On -1 the name is still pending, which
      // is why the unknown branch calls skipName before skipValue.
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value. An explicit JSON null fails right here,
        // while the object is still being read.
        0 -> type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)

        1 -> data_ = selectPlayerDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
            "data", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared is reported only here, after endObject, so the whole object has
    // already been consumed when this throws.
    return SelectPlayerMessage(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SelectPlayerMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("data")
    selectPlayerDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
