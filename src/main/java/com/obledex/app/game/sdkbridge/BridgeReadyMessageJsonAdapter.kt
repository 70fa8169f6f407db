/*
 * Reads and writes BridgeReadyMessage as a JSON object with a single type key, delegating the
 * value to the MessageType adapter from Moshi. Unknown keys are skipped, and the message is built
 * only after the whole object has been consumed.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BridgeReadyMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BridgeReadyMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val messageTypeAdapter: JsonAdapter<MessageType> =
    moshi.adapter(MessageType::class.java, emptySet(), "type")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("BridgeReadyMessage").append(')')
    }

  override fun fromJson(reader: JsonReader): BridgeReadyMessage {
    var type: MessageType? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for type throws immediately, and if the type key repeats, the last
        // value is kept.
        0 -> type = messageTypeAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Unlike AcknowledgeResultMessage, there is no default here, so an object that lacks type,
    // such as {}, fails at this point.
    val localType = type ?: throw Util.missingProperty("type", "type", reader)

    return BridgeReadyMessage(
      type = localType
    )
  }

  override fun toJson(writer: JsonWriter, value_: BridgeReadyMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
