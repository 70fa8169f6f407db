/*
 * Converts RemoteUserApi.ActiveMatchCountData to and from a JSON object with one required key,
 * "activeMatchCount", whose value is a map from string keys to integers. A Moshi map adapter is
 * resolved once per instance, and both directions pass the map body through it.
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
internal class RemoteUserApi_ActiveMatchCountDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteUserApi.ActiveMatchCountData>() {
  /**
   * selectName returns 0 for "activeMatchCount" and -1 for any other key, which picks the branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("activeMatchCount")

  private val mapOfStringIntAdapter: JsonAdapter<Map<String, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Int::class.javaObjectType), emptySet(), "activeMatchCount")

  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("RemoteUserApi.ActiveMatchCountData").append(')') }

  override fun fromJson(reader: JsonReader): RemoteUserApi.ActiveMatchCountData {
    var activeMatchCount: Map<String, Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here instead of being stored, so a null after the
          // loop can only mean the key never appeared. A repeated key overwrites the earlier map.
          activeMatchCount = mapOfStringIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("activeMatchCount", "activeMatchCount", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key is absent, a missing-property error is thrown, so {} fails while
    // {"activeMatchCount": {}} yields an empty map.
    return RemoteUserApi.ActiveMatchCountData(
        activeMatchCount = activeMatchCount ?: throw Util.missingProperty("activeMatchCount", "activeMatchCount", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteUserApi.ActiveMatchCountData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("activeMatchCount")
    mapOfStringIntAdapter.toJson(writer, value_.activeMatchCount)
    writer.endObject()
  }
}
