/*
 * Converts TriggerParameters to and from a JSON object of five int fields, two Map<String, Int>
 * fields and two float fields. fromJson reads the keys in any order through one int adapter, one
 * map adapter and one float adapter, skips unknown keys, and clears one mask bit for each key it
 * finds. If all nine are present the plain constructor is called. Otherwise the defaults
 * constructor is looked up by reflection once, cached in constructorRef, and called with the mask
 * so missing fields take their declared defaults. toJson writes all nine keys back.
 */
package com.obledex.app.advertisement.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdvertisementConfiguration_TriggerParametersJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AdvertisementConfiguration.TriggerParameters>() {
  /**
   * Index i in this list is the value selectName returns for that key and the mask bit that
   * fromJson clears for it, from 0 for minUnits up to 8 for adFrequencyEasingFactor.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("minUnits",
      "minTimeIntervalBetweenAds", "minTotalUnits", "minDayUnits", "maxAdsPerDay",
      "increaseThresholdWhen", "decreaseThresholdWhen", "ticketGiftProbability",
      "adFrequencyEasingFactor")

  /**
   * This one int adapter serves all five int fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "minUnits")

  private val mapOfStringIntAdapter: JsonAdapter<Map<String, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Int::class.javaObjectType), emptySet(), "increaseThresholdWhen")

  /**
   * Shared by ticketGiftProbability and adFrequencyEasingFactor.
   */
  private val floatAdapter: JsonAdapter<Float> =
      moshi.adapter(Float::class.java, emptySet(), "ticketGiftProbability")

  /**
   * A cache filled on first use by the reflective path. It is volatile so other threads see the
   * stored constructor, and concurrent first calls may each repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AdvertisementConfiguration.TriggerParameters>? = null

  /**
   * 66 = 21 prefix characters + 44 for the type name + 1 closing parenthesis.
   */
  override fun toString(): String = buildString(66) {
      append("GeneratedJsonAdapter(").append("AdvertisementConfiguration.TriggerParameters").append(')')
      }

  override fun fromJson(reader: JsonReader): AdvertisementConfiguration.TriggerParameters {
    // The ints and floats start at 0 rather than null because on the reflective path they fill
    // primitive parameters, which cannot take null. The placeholder is ignored whenever its mask
    // bit stays set.
    var minUnits: Int? = 0
    var minTimeIntervalBetweenAds: Int? = 0
    var minTotalUnits: Int? = 0
    var minDayUnits: Int? = 0
    var maxAdsPerDay: Int? = 0
    // The maps can stay null until read because their constructor parameters are references.
    var increaseThresholdWhen: Map<String, Int>? = null
    var decreaseThresholdWhen: Map<String, Int>? = null
    var ticketGiftProbability: Float? = 0f
    var adFrequencyEasingFactor: Float? = 0f
    // Bit i is cleared by and-ing with ~(1 shl i), which gives the constants -2, -3, -5, -9, -17,
    // -33, -65, -129 and -257 in the cases below.
    var mask = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws, so a field that is present always replaces its
          // placeholder with a real value. A duplicate key keeps the last value.
          minUnits = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("minUnits", "minUnits", reader)
          mask = mask and -2
        }
        1 -> {
          minTimeIntervalBetweenAds = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("minTimeIntervalBetweenAds",
              "minTimeIntervalBetweenAds", reader)
          mask = mask and -3
        }
        2 -> {
          minTotalUnits = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("minTotalUnits", "minTotalUnits", reader)
          mask = mask and -5
        }
        3 -> {
          minDayUnits = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("minDayUnits", "minDayUnits", reader)
          mask = mask and -9
        }
        4 -> {
          maxAdsPerDay = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("maxAdsPerDay", "maxAdsPerDay", reader)
          mask = mask and -17
        }
        5 -> {
          increaseThresholdWhen = mapOfStringIntAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("increaseThresholdWhen",
              "increaseThresholdWhen", reader)
          mask = mask and -33
        }
        6 -> {
          decreaseThresholdWhen = mapOfStringIntAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("decreaseThresholdWhen",
              "decreaseThresholdWhen", reader)
          mask = mask and -65
        }
        7 -> {
          // Floats follow the same rule: a present key must carry a non-null number.
          ticketGiftProbability = floatAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("ticketGiftProbability",
              "ticketGiftProbability", reader)
          mask = mask and -129
        }
        8 -> {
          adFrequencyEasingFactor = floatAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("adFrequencyEasingFactor",
              "adFrequencyEasingFactor", reader)
          mask = mask and -257
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -512 is -1 with the nine low bits cleared, meaning every key appeared, so the !! and casts
    // below cannot fail.
    if (mask == -512) {
      // All parameters with defaults are non-null, we can call the
      // constructor
      @Suppress("UNCHECKED_CAST")
      return AdvertisementConfiguration.TriggerParameters(
        minUnits = minUnits!!,
        minTimeIntervalBetweenAds = minTimeIntervalBetweenAds!!,
        minTotalUnits = minTotalUnits!!,
        minDayUnits = minDayUnits!!,
        maxAdsPerDay = maxAdsPerDay!!,
        increaseThresholdWhen = increaseThresholdWhen as Map<String, Int>,
        decreaseThresholdWhen = decreaseThresholdWhen as Map<String, Int>,
        ticketGiftProbability = ticketGiftProbability!!,
        adFrequencyEasingFactor = adFrequencyEasingFactor!!
      )
    }

    // Reflectively invoke the synthetic defaults constructor
    var localConstructor = constructorRef
    // Example: an object with only minUnits and maxAdsPerDay gives mask = -1 and -2 and -17 = -18.
    // Bits 1, 2, 3, 5, 6, 7 and 8 stay set, so those seven fields take their defaults.
    if (localConstructor == null) {
      // The signature is five ints, two maps and two floats in property order, followed by the int
      // mask and the marker type. It must match the class exactly, or the lookup throws
      // NoSuchMethodException.
      localConstructor = AdvertisementConfiguration.TriggerParameters::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Map::class.java, Map::class.java, Float::class.javaPrimitiveType,
          Float::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
    }
    // The boxed Int and Float values are unboxed by reflection into the primitive parameters, and
    // the final null fills the marker slot.
    return localConstructor.newInstance(
      minUnits,
      minTimeIntervalBetweenAds,
      minTotalUnits,
      minDayUnits,
      maxAdsPerDay,
      increaseThresholdWhen,
      decreaseThresholdWhen,
      ticketGiftProbability,
      adFrequencyEasingFactor,
      mask,
      null
    )
  }

  /**
   * Writes all nine keys in the options order, with each map and float through its shared adapter.
   * A null value throws unless the adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AdvertisementConfiguration.TriggerParameters?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("minUnits")
    intAdapter.toJson(writer, value_.minUnits)

    writer.name("minTimeIntervalBetweenAds")
    intAdapter.toJson(writer, value_.minTimeIntervalBetweenAds)

    writer.name("minTotalUnits")
    intAdapter.toJson(writer, value_.minTotalUnits)

    writer.name("minDayUnits")
    intAdapter.toJson(writer, value_.minDayUnits)

    writer.name("maxAdsPerDay")
    intAdapter.toJson(writer, value_.maxAdsPerDay)

    writer.name("increaseThresholdWhen")
    mapOfStringIntAdapter.toJson(writer, value_.increaseThresholdWhen)

    writer.name("decreaseThresholdWhen")
    mapOfStringIntAdapter.toJson(writer, value_.decreaseThresholdWhen)

    writer.name("ticketGiftProbability")
    floatAdapter.toJson(writer, value_.ticketGiftProbability)

    writer.name("adFrequencyEasingFactor")
    floatAdapter.toJson(writer, value_.adFrequencyEasingFactor)

    writer.endObject()
  }
}
