/*
 * Converts UnknownSdkMessage to and from a JSON object with "type" and "data" keys. Each value is
 * handed to an adapter that is obtained once from the supplied Moshi and then reused. Reading
 * accepts the keys in any order and ignores other keys, and writing always emits type and then
 * data.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UnknownSdkMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UnknownSdkMessage>() {
  /**
   * selectName gives 0 for "type", 1 for "data" and -1 for any other key, matching the when
   * branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "data")

  private val messageTypeAdapter: JsonAdapter<MessageType> = moshi.adapter(MessageType::class.java, emptySet(),
      "type")

  /**
   * Object-typed values let nested JSON arrive as maps, lists or Double numbers, so a payload
   * value of 3 reads back as 3.0.
   */
  private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.javaObjectType), emptySet(), "data")

  override fun toString(): String = "GeneratedJsonAdapter(UnknownSdkMessage)"

  override fun fromJson(reader: JsonReader): UnknownSdkMessage {
    var type: MessageType? = null
    var data_: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws JsonDataException, and a repeated key simply overwrites
          // the earlier value.
          type = messageTypeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("type", "type", reader)
        }
        1 -> {
          data_ = mapOfStringNullableAnyAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("data_", "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is checked only after the object closes, so an object lacking "data" fails here
    // rather than earlier.
    return UnknownSdkMessage(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UnknownSdkMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("data")
    mapOfStringNullableAnyAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
