/*
 * Reads and writes DictionaryRequestMessage as a two-key JSON object. It hands "type" to a
 * MessageType adapter and "data" to a DictionaryRequestData adapter, both resolved from Moshi when
 * this adapter is constructed. Parsing collects values into locals while looping over names, so
 * the keys may come in either order. The message is assembled only once the closing brace is
 * consumed.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.DictionaryRequestData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DictionaryRequestMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DictionaryRequestMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> = moshi.adapter(MessageType::class.java,
      emptySet(), "type")

  private val dictionaryRequestDataAdapter: JsonAdapter<DictionaryRequestData> =
      moshi.adapter(DictionaryRequestData::class.java, emptySet(), "data")

  override fun toString(): String = "GeneratedJsonAdapter(DictionaryRequestMessage)"

  override fun fromJson(reader: JsonReader): DictionaryRequestMessage {
    var type: MessageType? = null
    var data_: DictionaryRequestData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A matched name is consumed by selectName, but an unmatched one is not, which is why the -1
      // branch must call skipName before skipValue.
      when (reader.selectName(options)) {
        0 -> type = messageTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        1 -> data_ = dictionaryRequestDataAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both checks run after endObject, so input such as an object with only a "type" key is read
    // fully and then fails with a missing-property error naming data_.
    return DictionaryRequestMessage(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DictionaryRequestMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("data")
    dictionaryRequestDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
