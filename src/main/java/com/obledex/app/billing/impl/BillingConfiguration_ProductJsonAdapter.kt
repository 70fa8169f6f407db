/*
 * Converts BillingConfiguration.Product to and from a JSON object with the keys productId, type
 * and active, using Moshi. Reading matches each key by its position in options, hands the value to
 * a per-type adapter taken from the Moshi instance, and skips unknown keys. A bit mask records
 * whether active appeared. If it did, the constructor is called directly; otherwise a reflective
 * constructor receives the mask so Product applies its own default for active. Writing emits all
 * three fields in a fixed order.
 */
package com.obledex.app.billing.impl

import com.obledex.app.billing.domain.models.ProductType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class BillingConfiguration_ProductJsonAdapter(moshi: Moshi) :
    JsonAdapter<BillingConfiguration.Product>() {
  /**
   * The key order fixes the indices that selectName returns, so it must match the 0, 1 and 2
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("productId", "type", "active")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "productId")

  private val productTypeAdapter: JsonAdapter<ProductType> = moshi.adapter(ProductType::class.java,
      emptySet(), "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "active")

  /**
   * Filled on the first read that lacks active, then reused by later reads.
   */
  @Volatile
  private var constructorRef: Constructor<BillingConfiguration.Product>? = null

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("BillingConfiguration.Product").append(')') }

  override fun fromJson(reader: JsonReader): BillingConfiguration.Product {
    var productId: String? = null
    var type: ProductType? = null
    // This false is only a placeholder; when active is absent, the mask makes the constructor use
    // Product's own default.
    var active: Boolean? = false
    // All bits are set at the start, meaning every defaulted parameter is missing; a bit is
    // cleared only when its field is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
              "productId", reader)
        }
        1 -> {
          type = productTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        2 -> {
          active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active",
              reader)
          // Clears bit 2, so -1 becomes 0xFFFFFFFB, which is the value checked after the loop.
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when active was present in the JSON, because only bit 2 is ever cleared.
    if (mask0 == 0xFFFFFFFB.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BillingConfiguration.Product(
          productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          active = active!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<BillingConfiguration.Product> = this.constructorRef ?: 
          BillingConfiguration.Product::class.java.getDeclaredConstructor(String::class.java,
          ProductType::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A missing productId or type throws before this call. The mask tells the constructor which
      // defaults to apply, and null fills the marker parameter.
      return localConstructor.newInstance(
          productId ?: throw Util.missingProperty("productId", "productId", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          active,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BillingConfiguration.Product?) {
    // Null is rejected here rather than written as a JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("productId")
    stringAdapter.toJson(writer, value_.productId)
    writer.name("type")
    productTypeAdapter.toJson(writer, value_.type)
    writer.name("active")
    booleanAdapter.toJson(writer, value_.active)
    writer.endObject()
  }
}
