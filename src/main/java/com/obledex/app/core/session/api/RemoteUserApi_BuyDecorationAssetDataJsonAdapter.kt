/*
 * Maps RemoteUserApi.BuyDecorationAssetData to and from a JSON object with two required keys: a
 * string "decorationAssetId" and "assets", a map from string keys to Long values that the declared
 * type allows to be null. fromJson accepts the two keys in any order and builds the object only
 * after the whole JSON object is consumed. toJson writes them back in a fixed order, the id first
 * and then the map.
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
internal class RemoteUserApi_BuyDecorationAssetDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteUserApi.BuyDecorationAssetData>() {
  /**
   * The order of names matters: selectName returns 0 for "decorationAssetId" and 1 for "assets",
   * matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("decorationAssetId", "assets")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "decorationAssetId")

  private val mapOfStringLongAdapter: JsonAdapter<Map<String, Long?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Long::class.javaObjectType), emptySet(), "assets")

  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("RemoteUserApi.BuyDecorationAssetData").append(')') }

  override fun fromJson(reader: JsonReader): RemoteUserApi.BuyDecorationAssetData {
    var decorationAssetId: String? = null
    var assets: Map<String, Long?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          decorationAssetId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("decorationAssetId", "decorationAssetId", reader)
        }
        1 -> {
          // Only a null for the whole map is rejected here; null entries inside the map are left
          // to the map adapter.
          assets = mapOfStringLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assets",
              "assets", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields are checked only after endObject, so {"assets":{}} alone still fails, on the
    // missing decorationAssetId.
    return RemoteUserApi.BuyDecorationAssetData(
        decorationAssetId = decorationAssetId ?: throw Util.missingProperty("decorationAssetId",
            "decorationAssetId", reader),
        assets = assets ?: throw Util.missingProperty("assets", "assets", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteUserApi.BuyDecorationAssetData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("decorationAssetId")
    stringAdapter.toJson(writer, value_.decorationAssetId)
    writer.name("assets")
    mapOfStringLongAdapter.toJson(writer, value_.assets)
    writer.endObject()
  }
}
