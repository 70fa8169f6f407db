/*
 * Converts RemoteProduct to and from a JSON object with the keys productId, shopIdentifier, assets
 * and tags. When reading, each key is matched by index against a fixed option table, and its value
 * goes to a sub-adapter that is fetched once from the Moshi instance at construction. Each result
 * is held in a local until the object ends. When writing, the four keys are emitted in that same
 * order. All four fields are required and non-null, so a JSON null or a missing key throws instead
 * of giving a default.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.ProductTag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteProductJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteProduct>() {
  /**
   * The order matters: selectName returns the position in this list, so branches 0 to 3 in
   * fromJson must follow it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("productId",
      "shopIdentifier",
      "assets",
      "tags")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "productId")

  /**
   * Long::class.javaObjectType gives the boxed java.lang.Long, since Java type arguments cannot be
   * primitive.
   */
  private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
      Long::class.javaObjectType), emptySet(), "assets")

  private val listOfProductTagAdapter: JsonAdapter<List<ProductTag>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProductTag::class.java),
      emptySet(), "tags")

  override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(RemoteProduct)") }

  override fun fromJson(reader: JsonReader): RemoteProduct {
    var productId: String? = null
    var shopIdentifier: String? = null
    var assets: Map<Asset, Long>? = null
    var tags: List<ProductTag>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          productId = stringAdapter.fromJson(reader)
          // An explicit JSON null is rejected at once, while an absent key is caught only after
          // the loop.
          if (productId == null) {
            throw Util.unexpectedNull("productId", "productId", reader)
          }
        }
        1 -> {
          shopIdentifier = stringAdapter.fromJson(reader)
          if (shopIdentifier == null) {
            throw Util.unexpectedNull("shopIdentifier", "shopIdentifier", reader)
          }
        }
        2 -> {
          assets = mapOfAssetLongAdapter.fromJson(reader)
          if (assets == null) {
            throw Util.unexpectedNull("assets", "assets", reader)
          }
        }
        3 -> {
          tags = listOfProductTagAdapter.fromJson(reader)
          if (tags == null) {
            throw Util.unexpectedNull("tags", "tags", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The missing-key checks run after endObject, in field order, so {"productId":"a"} consumes
    // the whole object and then fails on shopIdentifier.
    reader.endObject()
    return RemoteProduct(
        productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
        shopIdentifier = shopIdentifier ?: throw Util.missingProperty("shopIdentifier", "shopIdentifier", reader),
        assets = assets ?: throw Util.missingProperty("assets", "assets", reader),
        tags = tags ?: throw Util.missingProperty("tags", "tags", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteProduct?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("productId")
    stringAdapter.toJson(writer, value_.productId)
    writer.name("shopIdentifier")
    stringAdapter.toJson(writer, value_.shopIdentifier)
    writer.name("assets")
    mapOfAssetLongAdapter.toJson(writer, value_.assets)
    writer.name("tags")
    listOfProductTagAdapter.toJson(writer, value_.tags)
    writer.endObject()
  }
}
