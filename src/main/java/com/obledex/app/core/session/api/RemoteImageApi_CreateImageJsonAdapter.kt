/*
 * Converts CreateImage to and from a JSON object with eight keys. Six of them (imageId, type,
 * userId, creationDate, state and contentType) are required and non-null, while uploadURL and url
 * may be absent or null. fromJson collects values into locals as keys arrive in any order and
 * checks the required ones only after the object closes. toJson writes all eight keys in the same
 * order as the options list.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

class RemoteImageApi_CreateImageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteImageApi.CreateImage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("imageId", "type", "userId",
      "creationDate", "state", "contentType", "uploadURL", "url")

  /**
   * Looked up once and shared by imageId, userId and contentType, so each of the three rejects
   * JSON null in the same way.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "imageId")

  private val typeAdapter: JsonAdapter<RemoteImageApi.CreateImage.Type> =
      moshi.adapter(RemoteImageApi.CreateImage.Type::class.java, emptySet(), "type")

  /**
   * The lookup happens at construction, so building this adapter depends on the Moshi instance
   * having an adapter for java.util.Date.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "creationDate")

  private val stateAdapter: JsonAdapter<RemoteImageApi.CreateImage.State> =
      moshi.adapter(RemoteImageApi.CreateImage.State::class.java, emptySet(), "state")

  /**
   * Nullable variant used for uploadURL and url, so a JSON null for either is accepted and kept as
   * null instead of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uploadURL")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteImageApi.CreateImage)"

  override fun fromJson(reader: JsonReader): RemoteImageApi.CreateImage {
    var imageId: String? = null
    var type: RemoteImageApi.CreateImage.Type? = null
    var userId: String? = null
    var creationDate: Date? = null
    var state: RemoteImageApi.CreateImage.State? = null
    var contentType: String? = null
    var uploadURL: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> imageId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("imageId", "imageId", reader)
        1 -> type = typeAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
        2 -> userId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("userId", "userId", reader)
        3 -> creationDate = dateAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("creationDate", "creationDate", reader)
        4 -> state = stateAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("state", "state", reader)
        5 -> contentType = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("contentType", "contentType", reader)
        // There is no null check here and no missingProperty check later, so an absent key and an
        // explicit null both end as null in the result.
        6 -> uploadURL = nullableStringAdapter.fromJson(reader)
        7 -> url = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required local that is still null at this point means its key never appeared. For example,
    // a body without "state" throws missingProperty for state even when every other field parsed.
    return RemoteImageApi.CreateImage(
        imageId = imageId ?: throw Util.missingProperty("imageId", "imageId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        creationDate = creationDate ?: throw Util.missingProperty("creationDate", "creationDate",
            reader),
        state = state ?: throw Util.missingProperty("state", "state", reader),
        contentType = contentType ?: throw Util.missingProperty("contentType", "contentType",
            reader),
        uploadURL = uploadURL,
        url = url
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteImageApi.CreateImage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("imageId")
    stringAdapter.toJson(writer, value_.imageId)
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("creationDate")
    dateAdapter.toJson(writer, value_.creationDate)
    writer.name("state")
    stateAdapter.toJson(writer, value_.state)
    writer.name("contentType")
    stringAdapter.toJson(writer, value_.contentType)
    // uploadURL and url are written even when null; whether that shows up as an explicit null or
    // the key is dropped depends on the writer's serializeNulls setting.
    writer.name("uploadURL")
    nullableStringAdapter.toJson(writer, value_.uploadURL)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
