/*
 * Converts RemoteUserApi.GetUsersData to and from a JSON object with one required key, "userIds",
 * holding an array of strings. fromJson reads keys in a loop, ignores unknown ones and requires
 * "userIds" to be present and non-null. toJson writes that key alone.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress(
  "DEPRECATION",
  "ArrayInDataClass",
  "EnumEntryName",
  "RedundantVisibilityModifier",
  "UNCHECKED_CAST",
)
internal class RemoteUserApi_GetUsersDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteUserApi.GetUsersData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userIds")

  private val collectionOfStringAdapter: JsonAdapter<Collection<String>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, String::class.java),
      emptySet(), "userIds")

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("RemoteUserApi.GetUsersData").append(')') }

  override fun fromJson(reader: JsonReader): RemoteUserApi.GetUsersData {
    var userIds: Collection<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws unexpectedNull. If the key appears twice, the second array
          // replaces the first.
          userIds = collectionOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userIds",
              "userIds", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteUserApi.GetUsersData(
        userIds = userIds ?: throw Util.missingProperty("userIds", "userIds", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteUserApi.GetUsersData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userIds")
    // The collection adapter writes the strings as a JSON array in the collection's iteration
    // order.
    collectionOfStringAdapter.toJson(writer, value_.userIds)
    writer.endObject()
  }
}
