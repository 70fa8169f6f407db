/*
 * Converts DictionaryResponseData to and from a JSON object with the keys trackingId, result and
 * error. Each key is read or written through its own adapter, which is taken once from the Moshi
 * instance at construction. Reading collects the values into locals and builds the object only
 * after the closing brace, so the order of keys in the input does not matter.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class DictionaryResponseDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DictionaryResponseData>() {
  /**
   * The index positions here must match the when branches in fromJson: 0 is trackingId, 1 is
   * result and 2 is error.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("trackingId", "result", "error")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "trackingId")

  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "result")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "error")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DictionaryResponseData").append(')') }

  override fun fromJson(reader: JsonReader): DictionaryResponseData {
    var trackingId: Long? = null
    var result: Any? = null
    var error: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // trackingId is a non-null Long, so an explicit JSON null fails here, while a missing
            // key is caught after the loop.
            trackingId = longAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("trackingId", "trackingId", reader)

        }
        // result and error both accept null, and a missing key also leaves them null.
        1 -> result = nullableAnyAdapter.fromJson(reader)
        2 -> error = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // trackingId is the only required key, so input such as {"result":1} throws missingProperty
    // here.
    return DictionaryResponseData(
        trackingId = trackingId ?: throw Util.missingProperty("trackingId", "trackingId", reader),
        result = result,
        error = error
    )
  }

  override fun toJson(writer: JsonWriter, value_: DictionaryResponseData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("trackingId")
    longAdapter.toJson(writer, value_.trackingId)
    writer.name("result")
    nullableAnyAdapter.toJson(writer, value_.result)
    writer.name("error")
    nullableBooleanAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
