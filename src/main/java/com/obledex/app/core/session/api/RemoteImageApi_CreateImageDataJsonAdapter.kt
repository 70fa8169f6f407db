/*
 * Converts CreateImageData to and from a JSON object with the two keys "type" and "contentType".
 * The constructor takes one adapter per field type from the given Moshi instance. fromJson accepts
 * the keys in any order and builds the object only after the closing brace, while toJson always
 * writes both keys, type first.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteImageApi_CreateImageDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteImageApi.CreateImageData>() {
  /**
   * selectName returns a name's position in this list, so 0 is "type" and 1 is "contentType"; the
   * when branches in fromJson rely on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "contentType")

  private val typeAdapter: JsonAdapter<RemoteImageApi.CreateImage.Type> =
      moshi.adapter(RemoteImageApi.CreateImage.Type::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "contentType")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteImageApi.CreateImageData)"

  override fun fromJson(reader: JsonReader): RemoteImageApi.CreateImageData {
    var type: RemoteImageApi.CreateImage.Type? = null
    var contentType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here, whereas a key that never appears is reported only
        // after the loop, by missingProperty.
        0 -> type = typeAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
        1 -> contentType = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("contentType", "contentType", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteImageApi.CreateImageData(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        contentType = contentType ?: throw Util.missingProperty("contentType", "contentType",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteImageApi.CreateImageData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("contentType")
    stringAdapter.toJson(writer, value_.contentType)
    writer.endObject()
  }
}
