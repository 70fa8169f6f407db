/*
 * Converts AcknowledgeMessage to and from a JSON object with the keys type and data, handing each
 * value to the adapter Moshi supplies for its type. Reading collects both fields in nullable
 * locals while it walks the object, and builds the message only after the closing brace. Writing
 * emits type before data.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.AcknowledgeData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AcknowledgeMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AcknowledgeMessage>() {
  /**
   * The branch indices in fromJson follow this order, with 0 for type and 1 for data, so
   * reordering these names means changing the when as well.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
    moshi.adapter(MessageType::class.java, emptySet(), "type")

  private val acknowledgeDataAdapter: JsonAdapter<AcknowledgeData> =
    moshi.adapter(AcknowledgeData::class.java, emptySet(), "data")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AcknowledgeMessage").append(')')
    }

  override fun fromJson(reader: JsonReader): AcknowledgeMessage {
    var type: MessageType? = null
    var data: AcknowledgeData? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and an explicit JSON null throws at once
      // rather than waiting for the missing-property check.
      when (reader.selectName(options)) {
        0 -> type = messageTypeAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
        1 -> data = acknowledgeDataAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Absent keys throw here, after endObject, so an object holding only {"type": ...} fails with
    // a missing data error.
    val localType = type ?: throw Util.missingProperty("type", "type", reader)
    val localData = data ?: throw Util.missingProperty("data_", "data", reader)

    return AcknowledgeMessage(
      type = localType,
      data = localData
    )
  }

  override fun toJson(writer: JsonWriter, value_: AcknowledgeMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("data")
    acknowledgeDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
