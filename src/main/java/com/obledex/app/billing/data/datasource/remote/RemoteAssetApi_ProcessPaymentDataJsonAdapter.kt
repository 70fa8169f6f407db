/*
 * Converts between JSON objects and RemoteAssetApi.ProcessPaymentData, which is made of two
 * required strings, productId and transactionId. One String adapter from the given Moshi serves
 * both fields, for reading and for writing. fromJson accepts the keys in either order, ignores
 * other keys, and throws if either field is missing or null. toJson writes productId before
 * transactionId.
 */
package com.obledex.app.billing.data.datasource.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteAssetApi_ProcessPaymentDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteAssetApi.ProcessPaymentData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("productId", "transactionId")

  /**
   * The "productId" argument only names this lookup; the same adapter also reads and writes
   * transactionId.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "productId")

  public override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.ProcessPaymentData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteAssetApi.ProcessPaymentData {
    var productId: String? = null
    var transactionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null throws here with the field's name. For example,
            // {"productId":null,"transactionId":"t1"} fails on productId before transactionId is
            // ever read.
            productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
                "productId", reader)
        }
        1 -> {
            transactionId = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("transactionId", "transactionId", reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteAssetApi.ProcessPaymentData(
        productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
        transactionId = transactionId ?: throw Util.missingProperty("transactionId", "transactionId",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.ProcessPaymentData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("productId")
    stringAdapter.toJson(writer, value_.productId)
    writer.name("transactionId")
    stringAdapter.toJson(writer, value_.transactionId)
    writer.endObject()
  }
}
