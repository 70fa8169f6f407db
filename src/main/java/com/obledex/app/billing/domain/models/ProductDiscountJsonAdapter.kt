/*
 * Turns ProductDiscount into a JSON object with keys price, priceAmountMicros and period, and
 * back, passing each value to an adapter taken from Moshi. fromJson accepts keys in any order and
 * skips unknown ones. A bitmask records whether period appeared, and that decides which
 * constructor builds the result. toJson writes the three keys in a fixed order.
 */
package com.obledex.app.billing.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductDiscountJsonAdapter(moshi: Moshi) : JsonAdapter<ProductDiscount>() {
  /**
   * selectName below returns the index in this list: 0 for price, 1 for priceAmountMicros, 2 for
   * period, and -1 for any other key.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("price", "priceAmountMicros", "period")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "price")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "priceAmountMicros")

  private val nullableTimePeriodAdapter: JsonAdapter<TimePeriod?> =
      moshi.adapter(TimePeriod::class.java, emptySet(), "period")

  @Volatile
  private var constructorRef: Constructor<ProductDiscount>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ProductDiscount").append(')')
      }

  override fun fromJson(reader: JsonReader): ProductDiscount {
    var price: String? = null
    var priceAmountMicros: Long? = null
    var period: TimePeriod? = null
    // Each defaultable parameter that was read clears its bit
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
          0 -> price =
              stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price", reader)
          1 -> priceAmountMicros =
              longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("priceAmountMicros", "priceAmountMicros", reader)
          2 -> {
            period = nullableTimePeriodAdapter.fromJson(reader)
            // Clears bit 2 (value 4), which is period's parameter position, so -1 and -5 gives -5.
            // A JSON null still counts as present.
            mask = mask and -5
          }
      }
    }
    reader.endObject()
    // -5 means period appeared, so the plain constructor is called. price and priceAmountMicros
    // have no defaults, so if either is absent a missingProperty exception is thrown on both
    // paths.
    if (mask == -5) {
      return ProductDiscount(
        price = price ?: throw Util.missingProperty("price", "price", reader),
        priceAmountMicros = priceAmountMicros ?:
            throw Util.missingProperty("priceAmountMicros", "priceAmountMicros", reader),
        period = period
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      // Finds the constructor that takes the three properties plus an int mask and a marker. Each
      // set bit in the mask makes Kotlin use that parameter's declared default, here null for
      // period.
      if (localConstructor == null) {
        localConstructor = ProductDiscount::class.java.getDeclaredConstructor(String::class.java,
            Long::class.javaPrimitiveType, TimePeriod::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      return localConstructor.newInstance(
          price ?: throw Util.missingProperty("price", "price", reader),
          priceAmountMicros ?:
              throw Util.missingProperty("priceAmountMicros", "priceAmountMicros", reader),
          period,
          mask,
          null
      )
    }
  }

  /**
   * Only non-null values are accepted. The names are written in this order whatever the values
   * hold.
   */
  override fun toJson(writer: JsonWriter, value_: ProductDiscount?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("price")
    stringAdapter.toJson(writer, value_.price)
    writer.name("priceAmountMicros")
    longAdapter.toJson(writer, value_.priceAmountMicros)
    writer.name("period")
    nullableTimePeriodAdapter.toJson(writer, value_.period)
    writer.endObject()
  }
}
