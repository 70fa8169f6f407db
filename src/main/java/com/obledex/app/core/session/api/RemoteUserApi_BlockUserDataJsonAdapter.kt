/*
 * Reads and writes RemoteUserApi.BlockUserData as a JSON object holding a single required string,
 * "userId". fromJson walks the object's keys, keeps the last "userId" it sees and skips everything
 * else, while toJson always writes exactly that one key.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress(
  "DEPRECATION",
  "ArrayInDataClass",
  "EnumEntryName",
  "RedundantVisibilityModifier",
  "UNCHECKED_CAST",
)
internal class RemoteUserApi_BlockUserDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteUserApi.BlockUserData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("RemoteUserApi.BlockUserData").append(')') }

  override fun fromJson(reader: JsonReader): RemoteUserApi.BlockUserData {
    var userId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for "userId" throws at once instead of counting as absent.
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName and skipValue together consume both halves of an unknown entry, so
          // {"userId":"a","extra":[1,2]} yields userId "a".
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteUserApi.BlockUserData(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteUserApi.BlockUserData?) {
    if (value_ == null) {
      // A null instance is refused here, so nullable values have to go through an adapter wrapped
      // with nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.endObject()
  }
}
