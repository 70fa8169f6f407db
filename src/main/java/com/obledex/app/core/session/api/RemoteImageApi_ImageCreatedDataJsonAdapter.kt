/*
 * Converts ImageCreatedData to and from a JSON object whose only known key is "image", which holds
 * a nested CreateImage. Both directions hand the nested object to the CreateImage adapter obtained
 * from Moshi at construction, so that adapter's required-field rules apply inside.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteImageApi_ImageCreatedDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteImageApi.ImageCreatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("image")

  private val createImageAdapter: JsonAdapter<RemoteImageApi.CreateImage> =
      moshi.adapter(RemoteImageApi.CreateImage::class.java, emptySet(), "image")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteImageApi.ImageCreatedData)"

  override fun fromJson(reader: JsonReader): RemoteImageApi.ImageCreatedData {
    var image: RemoteImageApi.CreateImage? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The nested adapter consumes the whole inner object. A null value for "image" throws
        // here, and an inner object missing a required field fails from inside that adapter.
        0 -> image = createImageAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("image", "image", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The result is built only after endObject, so an empty body {} fails here with
    // missingProperty for image.
    return RemoteImageApi.ImageCreatedData(
        image = image ?: throw Util.missingProperty("image", "image", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteImageApi.ImageCreatedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("image")
    createImageAdapter.toJson(writer, value_.image)
    writer.endObject()
  }
}
