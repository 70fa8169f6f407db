/*
 * Converts SetButtonMessage to and from JSON shaped as {"type": ..., "data": ...}. Reading passes
 * the "type" value to the MessageType adapter and the "data" value to the SetButtonData adapter,
 * so a malformed nested payload fails inside that adapter. Unknown keys at this level are skipped.
 * Both keys are mandatory. A JSON null fails while its value is read, and an absent key fails
 * after the object closes.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetButtonMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SetButtonMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type",
      "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
      moshi.adapter(MessageType::class.java, emptySet(), "type")

  private val setButtonDataAdapter: JsonAdapter<SetButtonData> =
      moshi.adapter(SetButtonData::class.java, emptySet(), "data")

  override fun toString(): String = "GeneratedJsonAdapter(SetButtonMessage)"

  override fun fromJson(reader: JsonReader): SetButtonMessage {
    var type: MessageType? = null
    var data_: SetButtonData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)

        // If "data" appears twice, the later object replaces the earlier one, and the same holds
        // for "type".
        1 -> data_ = setButtonDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
            "data", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject runs before the presence checks, so the reader is positioned past this object even
    // when the build below throws.
    reader.endObject()
    return SetButtonMessage(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SetButtonMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("data")
    setButtonDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
