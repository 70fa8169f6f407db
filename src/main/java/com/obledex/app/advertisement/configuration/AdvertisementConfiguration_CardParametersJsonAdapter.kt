/*
 * Converts CardParameters to and from a JSON object with the keys unitLimit, increaseLimitWhen and
 * decreaseLimitWhen. fromJson accepts the keys in any order. It passes the nested object to the
 * UnitLimit adapter that Moshi supplies, and both maps go through one shared Map<String, Int>
 * adapter. A bitmask records which keys were seen. When all three are present the plain
 * constructor builds the result. Otherwise the Kotlin defaults constructor is found by reflection,
 * cached in constructorRef, and called with the mask. toJson always writes all three keys.
 */
package com.obledex.app.advertisement.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdvertisementConfiguration_CardParametersJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AdvertisementConfiguration.CardParameters>() {
  /**
   * The order of these names fixes the selectName indices 0 to 2 in fromJson, and so which mask
   * bit each key clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("unitLimit",
      "increaseLimitWhen", "decreaseLimitWhen")

  private val unitLimitAdapter: JsonAdapter<AdvertisementConfiguration.UnitLimit> =
      moshi.adapter(AdvertisementConfiguration.UnitLimit::class.java, emptySet(), "unitLimit")

  private val mapOfStringIntAdapter: JsonAdapter<Map<String, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Int::class.javaObjectType), emptySet(), "increaseLimitWhen")

  /**
   * Caches the reflectively found constructor so the lookup is not repeated on every call. It is
   * volatile so a stored value is seen by other threads, and concurrent first calls may each do
   * the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AdvertisementConfiguration.CardParameters>? = null

  /**
   * The capacity of 63 is the 21-character prefix plus the 41-character type name plus the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("AdvertisementConfiguration.CardParameters").append(')')
      }

  override fun fromJson(reader: JsonReader): AdvertisementConfiguration.CardParameters {
    var unitLimit: AdvertisementConfiguration.UnitLimit? = null
    var increaseLimitWhen: Map<String, Int>? = null
    var decreaseLimitWhen: Map<String, Int>? = null
    // All bits start set, and each key read clears its own bit (bit 0 unitLimit, bit 1
    // increaseLimitWhen, bit 2 decreaseLimitWhen), so a bit that is still set marks a missing key.
    var mask = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws rather than being stored. A repeated key overwrites the earlier
          // value and clears the same bit again.
          unitLimit = unitLimitAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("unitLimit", "unitLimit", reader)
          mask = mask and -2
        }
        1 -> {
          increaseLimitWhen = mapOfStringIntAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("increaseLimitWhen", "increaseLimitWhen",
              reader)
          mask = mask and -3
        }
        2 -> {
          decreaseLimitWhen = mapOfStringIntAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("decreaseLimitWhen", "decreaseLimitWhen",
              reader)
          mask = mask and -5
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 is -1 with the low three bits cleared, meaning every key was present, so none of the
    // casts below can meet null.
    if (mask == -8) {
      // All parameters with defaults are non-null, we can call the
      // constructor
      @Suppress("UNCHECKED_CAST")
      return AdvertisementConfiguration.CardParameters(
        unitLimit = unitLimit as AdvertisementConfiguration.UnitLimit,
        increaseLimitWhen = increaseLimitWhen as Map<String, Int>,
        decreaseLimitWhen = decreaseLimitWhen as Map<String, Int>
      )
    }

    // Reflectively invoke the synthetic defaults constructor
    var localConstructor = constructorRef
    // Example: {"unitLimit":{...}} gives mask = -1 and -2 = -2. Bits 1 and 2 stay set, so the
    // defaults constructor uses the declared defaults for both maps and keeps the unitLimit that
    // was read.
    if (localConstructor == null) {
      // The parameters are the three properties in order, then the int mask, then the marker type.
      // If the properties change, this list must change too or getDeclaredConstructor throws
      // NoSuchMethodException.
      localConstructor = AdvertisementConfiguration.CardParameters::class.java.getDeclaredConstructor(
          AdvertisementConfiguration.UnitLimit::class.java, Map::class.java, Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
    }
    // Missing maps are passed as null. Their set mask bits make the constructor use the defaults
    // instead, and the final null fills the marker slot.
    return localConstructor.newInstance(
      unitLimit,
      increaseLimitWhen,
      decreaseLimitWhen,
      mask,
      null
    )
  }

  /**
   * Writes every key each time, in the same order as the options list. A null value throws unless
   * this adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AdvertisementConfiguration.CardParameters?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("unitLimit")
    unitLimitAdapter.toJson(writer, value_.unitLimit)

    writer.name("increaseLimitWhen")
    mapOfStringIntAdapter.toJson(writer, value_.increaseLimitWhen)

    writer.name("decreaseLimitWhen")
    mapOfStringIntAdapter.toJson(writer, value_.decreaseLimitWhen)

    writer.endObject()
  }
}
