/*
 * Converts ShopPurchase to and from a JSON object whose five keys must all be present and
 * non-null. fromJson reads the keys in any order into nullable locals, skipping unknown ones, then
 * builds the purchase through the primary constructor, since no property has a default. toJson
 * writes the same five keys in a fixed order.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime

class ShopPurchaseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShopPurchase>() {
  /**
   * Each key's position here is the branch number selectName returns in fromJson; reordering one
   * without the other would put values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("identifier", "orderId", "purchaseToken", "purchaseTime",
      "signature")

  private val shopProductIdentifierAdapter: JsonAdapter<ShopProductIdentifier> =
      moshi.adapter(ShopProductIdentifier::class.java, emptySet(), "identifier")

  /**
   * One String adapter is shared by orderId, purchaseToken and signature.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "orderId")

  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "purchaseTime")

  /**
   * Capacity 34 is the exact length of GeneratedJsonAdapter(ShopPurchase): 21 + 12 + 1 characters.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ShopPurchase").append(')')
    }

  override fun fromJson(reader: JsonReader): ShopPurchase {
    var identifier: ShopProductIdentifier? = null
    var orderId: String? = null
    var purchaseToken: String? = null
    var purchaseTime: ZonedDateTime? = null
    var signature: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped with their whole value, so extra fields do not fail the read.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          // An explicit JSON null fails here at once; a repeated key keeps its last value.
          identifier = shopProductIdentifierAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier",
              "identifier", reader)
        }

        1 -> {
          orderId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderId", "orderId",
              reader)
        }

        2 -> {
          purchaseToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchaseToken",
              "purchaseToken", reader)
        }

        3 -> {
          purchaseTime = zonedDateTimeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("purchaseTime", "purchaseTime", reader)
        }

        4 -> {
          signature = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("signature",
              "signature", reader)
        }
      }
    }
    reader.endObject()
    // A key absent from the object raises missingProperty, and the error names the first absent
    // one in parameter order.
    return ShopPurchase(
        identifier = identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
        orderId = orderId ?: throw Util.missingProperty("orderId", "orderId", reader),
        purchaseToken = purchaseToken ?: throw Util.missingProperty("purchaseToken", "purchaseToken",
            reader),
        purchaseTime = purchaseTime ?: throw Util.missingProperty("purchaseTime", "purchaseTime",
            reader),
        signature = signature ?: throw Util.missingProperty("signature", "signature", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ShopPurchase?) {
    // A null purchase raises NullPointerException instead of being written as JSON null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identifier")
    shopProductIdentifierAdapter.toJson(writer, value.identifier)
    writer.name("orderId")
    stringAdapter.toJson(writer, value.orderId)
    writer.name("purchaseToken")
    stringAdapter.toJson(writer, value.purchaseToken)
    writer.name("purchaseTime")
    zonedDateTimeAdapter.toJson(writer, value.purchaseTime)
    writer.name("signature")
    stringAdapter.toJson(writer, value.signature)
    writer.endObject()
  }
}
