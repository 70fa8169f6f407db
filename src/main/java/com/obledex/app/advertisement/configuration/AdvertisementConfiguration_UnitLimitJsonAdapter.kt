/*
 * Converts UnitLimit to and from a JSON object with int keys active and passive. fromJson clears
 * bit 0 or bit 1 of a mask when each key is read, and ignores other keys. With both keys present
 * it calls the constructor directly. Otherwise it calls the Kotlin defaults constructor, found
 * once by reflection and kept in constructorRef, so a missing key takes its declared default.
 * toJson writes both keys.
 */
package com.obledex.app.advertisement.configuration

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdvertisementConfiguration_UnitLimitJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AdvertisementConfiguration.UnitLimit>() {
  /**
   * Index 0 is active and index 1 is passive, matching the mask bits cleared in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("active", "passive")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "active")

  /**
   * Holds the defaults constructor after the first reflective lookup. It is volatile so other
   * threads see it, and concurrent first calls may each do the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AdvertisementConfiguration.UnitLimit>? = null

  /**
   * 58 = 21 for the prefix + 36 for the type name + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("AdvertisementConfiguration.UnitLimit").append(')')
      }

  override fun fromJson(reader: JsonReader): AdvertisementConfiguration.UnitLimit {
    // Starts at 0 instead of null so it can be passed to a primitive int parameter on the
    // reflective path, where its set mask bit means the value is ignored.
    var active: Int? = 0
    var passive: Int? = 0
    var mask = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws. A repeated key keeps the last value.
          active = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("active", "active", reader)
          mask = mask and -2
        }
        1 -> {
          passive = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("passive", "passive", reader)
          mask = mask and -3
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4 means both low bits are cleared, so both keys were read.
    if (mask == -4) {
      // All parameters with defaults are non-null, we can call the
      // constructor
      return AdvertisementConfiguration.UnitLimit(
        active = active!!,
        passive = passive!!
      )
    }

    // Reflectively invoke the synthetic defaults constructor
    var localConstructor = constructorRef
    // Example: {"passive":3} gives mask = -1 and -3 = -3. Bit 0 stays set, so active takes its
    // default and passive is 3.
    if (localConstructor == null) {
      localConstructor = AdvertisementConfiguration.UnitLimit::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
    }
    // The arguments are the two ints, the mask, and null for the marker slot.
    return localConstructor.newInstance(
      active,
      passive,
      mask,
      null
    )
  }

  /**
   * Always writes both keys. A null value throws unless the adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AdvertisementConfiguration.UnitLimit?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("active")
    intAdapter.toJson(writer, value_.active)

    writer.name("passive")
    intAdapter.toJson(writer, value_.passive)

    writer.endObject()
  }
}
