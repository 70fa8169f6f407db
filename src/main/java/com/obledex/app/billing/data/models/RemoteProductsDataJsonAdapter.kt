/*
 * Converts RemoteProductsData to and from a JSON object with a single products key. Each element
 * of that array goes through the list adapter that Moshi supplies for RemoteProduct, so
 * per-product parsing and its errors come from that adapter. Other keys are skipped, and a null or
 * absent products value throws.
 */
package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteProductsDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteProductsData>() {
  /**
   * selectName yields 0 for products and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("products")

  private val listOfRemoteProductAdapter: JsonAdapter<List<RemoteProduct>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RemoteProduct::class.java),
      emptySet(), "products")

  override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(RemoteProductsData)") }

  override fun fromJson(reader: JsonReader): RemoteProductsData {
    var products: List<RemoteProduct>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          products = listOfRemoteProductAdapter.fromJson(reader)
          if (products == null) {
            throw Util.unexpectedNull("products", "products", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty array is accepted and gives an empty list; only a missing or null value fails.
    return RemoteProductsData(
        products = products ?: throw Util.missingProperty("products", "products", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteProductsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("products")
    listOfRemoteProductAdapter.toJson(writer, value_.products)
    writer.endObject()
  }
}
