/*
 * Maps a JSON object with required code and assets keys to CodeRedeemedData and back. The assets
 * value is a JSON object whose names become Asset keys and whose values become Long values. That
 * object is handled by a Map adapter that Moshi builds from the parameterised type. This class
 * reads both keys in any order, skips others, and checks that neither is null or absent once the
 * object ends.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteAssetApi_CodeRedeemedDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteAssetApi.CodeRedeemedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "assets")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  /**
   * javaObjectType asks for the boxed java.lang.Long, since the values of a Map must be objects.
   */
  private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
      Long::class.javaObjectType), emptySet(), "assets")

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.CodeRedeemedData").append(')')
      }

  override fun fromJson(reader: JsonReader): RemoteAssetApi.CodeRedeemedData {
    reader.beginObject()
    var code: String? = null
    var assets: Map<Asset, Long>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        1 -> assets = mapOfAssetLongAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("assets", "assets", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so when both keys are missing the error names code.
    return RemoteAssetApi.CodeRedeemedData(
      code = code ?: throw Util.missingProperty("code", "code", reader),
      assets = assets ?: throw Util.missingProperty("assets", "assets", reader)
      )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.CodeRedeemedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("assets")
    mapOfAssetLongAdapter.toJson(writer, value_.assets)
    writer.endObject()
  }
}
