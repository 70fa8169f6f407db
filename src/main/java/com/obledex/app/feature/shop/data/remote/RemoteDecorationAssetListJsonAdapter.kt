/*
 * Converts RemoteDecorationAssetList to and from JSON with Moshi through one JSON field,
 * decorationAssets, whose array is handled by a list adapter obtained from the Moshi instance at
 * construction. Reading matches names against a fixed options table and skips unknown fields. It
 * throws if decorationAssets is null or absent. Writing refuses a null value and emits a
 * single-field object.
 */
package com.obledex.app.feature.shop.data.remote

import com.obledex.app.feature.shop.data.entities.RemoteDecorationAsset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteDecorationAssetListJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteDecorationAssetList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("decorationAssets")

  private val listOfRemoteDecorationAssetAdapter: JsonAdapter<List<RemoteDecorationAsset>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RemoteDecorationAsset::class.java),
      emptySet(), "decorationAssets")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteDecorationAssetList)"

  override fun fromJson(reader: JsonReader): RemoteDecorationAssetList {
    var decorationAssets: List<RemoteDecorationAsset>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for decorationAssets and -1 for any other name, so
      // {"x":1,"decorationAssets":[]} skips x and then reads an empty list.
      when (reader.selectName(options)) {
        0 -> decorationAssets = listOfRemoteDecorationAssetAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("decorationAssets", "decorationAssets", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteDecorationAssetList(
        decorationAssets = decorationAssets ?: throw Util.missingProperty("decorationAssets",
            "decorationAssets", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteDecorationAssetList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("decorationAssets")
    listOfRemoteDecorationAssetAdapter.toJson(writer, value_.decorationAssets)
    writer.endObject()
  }
}
