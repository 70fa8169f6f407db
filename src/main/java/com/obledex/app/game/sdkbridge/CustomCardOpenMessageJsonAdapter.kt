/*
 * Converts a CustomCardOpenMessage to and from a JSON object holding "type" and "data", handing
 * each value to a child adapter fetched once from the supplied Moshi instance. fromJson scans the
 * object's names in any order and fills two nullable locals. It builds the message only after the
 * object is closed, so both keys must appear. toJson writes the same two keys in a fixed order,
 * type first.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CustomCardOpenMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CustomCardOpenMessage>() {
  /**
   * Indices follow this order: selectName gives 0 for "type", 1 for "data" and -1 for any other
   * name, matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> = moshi.adapter(MessageType::class.java,
      emptySet(), "type")

  private val customCardOpenDataAdapter: JsonAdapter<CustomCardOpenData> =
      moshi.adapter(CustomCardOpenData::class.java, emptySet(), "data")

  override fun toString(): String = "GeneratedJsonAdapter(CustomCardOpenMessage)"

  override fun fromJson(reader: JsonReader): CustomCardOpenMessage {
    var type: MessageType? = null
    var data_: CustomCardOpenData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once instead of leaving the local unset; if a key
        // repeats, the last value read wins.
        0 -> type = messageTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        1 -> data_ = customCardOpenDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CustomCardOpenMessage(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CustomCardOpenMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("data")
    customCardOpenDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
