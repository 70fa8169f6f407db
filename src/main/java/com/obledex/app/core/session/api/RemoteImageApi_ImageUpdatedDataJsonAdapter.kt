/*
 * Reads and writes ImageUpdatedData as an object with a single "image" key carrying a CreateImage.
 * It has the same shape as the created-image wrapper but is bound to its own result type. Nested
 * parsing and writing go through the CreateImage adapter fetched from Moshi when this adapter is
 * built.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteImageApi_ImageUpdatedDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteImageApi.ImageUpdatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("image")

  private val createImageAdapter: JsonAdapter<RemoteImageApi.CreateImage> =
      moshi.adapter(RemoteImageApi.CreateImage::class.java, emptySet(), "image")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteImageApi.ImageUpdatedData)"

  override fun fromJson(reader: JsonReader): RemoteImageApi.ImageUpdatedData {
    var image: RemoteImageApi.CreateImage? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The entire inner object is read by the CreateImage adapter; only a literal null for
        // "image" is rejected at this level.
        0 -> image = createImageAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("image", "image", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Any key other than "image" is skipped together with its whole value, nested objects
          // included, so unrecognised fields do not stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object that never contained "image" reaches this point with image still null and throws
    // missingProperty.
    return RemoteImageApi.ImageUpdatedData(
        image = image ?: throw Util.missingProperty("image", "image", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteImageApi.ImageUpdatedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("image")
    createImageAdapter.toJson(writer, value_.image)
    writer.endObject()
  }
}
