/*
 * Converts ShopProduct to and from a JSON object with seven keys, handing each value to an adapter
 * taken from the Moshi instance once, at construction. fromJson reads the keys in any order into
 * nullable locals. It rejects a null or an absence for the four required keys, and records in a
 * bit mask which of the three nullable keys appeared. If all three appeared it calls the primary
 * constructor; otherwise it calls Kotlin's default-argument constructor, cached in constructorRef,
 * so absent keys take ShopProduct's declared defaults.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.ProductDiscount
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.models.TimePeriod
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Currency
import kotlin.jvm.Volatile

class ShopProductJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShopProduct>() {
  /**
   * selectName returns a key's index in this list, so this order must match the numbered branches
   * in fromJson; any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("identifier", "currency", "price", "priceAmountMicros",
      "subscriptionPeriod", "freeTrialPeriod", "introductoryDiscount")

  private val shopProductIdentifierAdapter: JsonAdapter<ShopProductIdentifier> =
      moshi.adapter(ShopProductIdentifier::class.java, emptySet(), "identifier")

  private val currencyAdapter: JsonAdapter<Currency> = moshi.adapter(Currency::class.java,
      emptySet(), "currency")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "price")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "priceAmountMicros")

  /**
   * One TimePeriod adapter serves both subscriptionPeriod and freeTrialPeriod, and its result may
   * be null because both properties are nullable.
   */
  private val nullableTimePeriodAdapter: JsonAdapter<TimePeriod?> =
      moshi.adapter(TimePeriod::class.java, emptySet(), "subscriptionPeriod")

  private val nullableProductDiscountAdapter: JsonAdapter<ProductDiscount?> =
      moshi.adapter(ProductDiscount::class.java, emptySet(), "introductoryDiscount")

  /**
   * Volatile makes a cached constructor visible to other threads; if two threads miss it at once,
   * each only repeats the same reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ShopProduct>? = null

  /**
   * Capacity 33 is the exact length of GeneratedJsonAdapter(ShopProduct): 21 + 11 + 1 characters.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ShopProduct").append(')')
    }

  override fun fromJson(reader: JsonReader): ShopProduct {
    var identifier: ShopProductIdentifier? = null
    var currency: Currency? = null
    var price: String? = null
    var priceAmountMicros: Long? = null
    var subscriptionPeriod: TimePeriod? = null
    var freeTrialPeriod: TimePeriod? = null
    var introductoryDiscount: ProductDiscount? = null
    // Starts with every bit set; bits 4, 5 and 6 belong to the fifth to seventh constructor
    // parameters, and a bit still set means that parameter takes its default.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are dropped together with their whole value, nested objects included, so
          // extra fields do not fail the read.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          // A required key given as JSON null fails here at once; a key that repeats just
          // overwrites the earlier value.
          identifier = shopProductIdentifierAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier",
              "identifier", reader)
        }

        1 -> {
          currency = currencyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
              "currency", reader)
        }

        2 -> {
          price = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price", "price",
              reader)
        }

        3 -> {
          priceAmountMicros = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("priceAmountMicros", "priceAmountMicros", reader)
        }

        4 -> {
          subscriptionPeriod = nullableTimePeriodAdapter.fromJson(reader)
          // Clearing bit 4 (value 16) marks the key as seen even when its value was null, so an
          // explicit null replaces the declared default.
          mask = mask and 0xffffffef.toInt()
        }

        5 -> {
          freeTrialPeriod = nullableTimePeriodAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }

        6 -> {
          introductoryDiscount = nullableProductDiscountAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // Every defaulted property was present, so the primary constructor can be used directly.
    if (mask == 0xffffff8f.toInt()) {
      // Required values are checked only after the whole object is read, so an absent key is
      // reported through missingProperty rather than unexpectedNull.
      return ShopProduct(
        identifier = identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
        currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
        price = price ?: throw Util.missingProperty("price", "price", reader),
        priceAmountMicros = priceAmountMicros ?: throw Util.missingProperty("priceAmountMicros",
            "priceAmountMicros", reader),
        subscriptionPeriod = subscriptionPeriod,
        freeTrialPeriod = freeTrialPeriod,
        introductoryDiscount = introductoryDiscount
      )
    } else {
      // The synthetic constructor takes the seven properties, then the mask, then a marker
      // parameter that is passed null.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ShopProduct> = this.constructorRef ?:
          ShopProduct::class.java.getDeclaredConstructor(ShopProductIdentifier::class.java,
              Currency::class.java, String::class.java, Long::class.javaPrimitiveType,
              TimePeriod::class.java, TimePeriod::class.java, ProductDiscount::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
          currency ?: throw Util.missingProperty("currency", "currency", reader),
          price ?: throw Util.missingProperty("price", "price", reader),
          priceAmountMicros ?: throw Util.missingProperty("priceAmountMicros",
              "priceAmountMicros", reader),
          subscriptionPeriod,
          freeTrialPeriod,
          introductoryDiscount,
          mask,
          null
      )
    }
  }

  /**
   * Writes every key, the nullable ones included, in the same order as options.
   */
  override fun toJson(writer: JsonWriter, value: ShopProduct?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identifier")
    shopProductIdentifierAdapter.toJson(writer, value.identifier)
    writer.name("currency")
    currencyAdapter.toJson(writer, value.currency)
    writer.name("price")
    stringAdapter.toJson(writer, value.price)
    writer.name("priceAmountMicros")
    longAdapter.toJson(writer, value.priceAmountMicros)
    writer.name("subscriptionPeriod")
    nullableTimePeriodAdapter.toJson(writer, value.subscriptionPeriod)
    writer.name("freeTrialPeriod")
    nullableTimePeriodAdapter.toJson(writer, value.freeTrialPeriod)
    writer.name("introductoryDiscount")
    nullableProductDiscountAdapter.toJson(writer, value.introductoryDiscount)
    writer.endObject()
  }
}
