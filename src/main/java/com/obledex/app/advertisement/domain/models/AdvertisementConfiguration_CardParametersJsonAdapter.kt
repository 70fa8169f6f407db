/*
 * Reads and writes CardParameters as a JSON object with unitLimit and two string-to-int maps,
 * increaseLimitWhen and decreaseLimitWhen. fromJson clears one mask bit for each key it finds.
 * When all three keys are present it uses the ordinary constructor; otherwise it uses a
 * reflectively obtained constructor that receives the mask and fills in defaults for the absent
 * keys. toJson always writes all three keys.
 */
package com.obledex.app.advertisement.domain.models

import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.CardParameters
import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.UnitLimit
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdvertisementConfiguration_CardParametersJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CardParameters>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("unitLimit", "increaseLimitWhen", "decreaseLimitWhen")

  private val unitLimitAdapter: JsonAdapter<UnitLimit> =
      moshi.adapter(UnitLimit::class.java, emptySet(), "unitLimit")

  /**
   * One adapter serves both map fields. The map values use the boxed Integer type because a
   * generic Map cannot hold primitive ints.
   */
  private val mapOfStringIntAdapter: JsonAdapter<Map<String, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Int::class.javaObjectType), emptySet(), "increaseLimitWhen")

  /**
   * Set on the first fromJson call that finds a key missing, then reused by later calls on this
   * adapter.
   */
  @Volatile
  private var constructorRef: Constructor<CardParameters>? = null

  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("AdvertisementConfiguration.CardParameters").append(')')
  }

  override fun fromJson(reader: JsonReader): CardParameters {
    var unitLimit: UnitLimit? = null
    var increaseLimitWhen: Map<String, Int>? = null
    var decreaseLimitWhen: Map<String, Int>? = null
    reader.beginObject()
    // Bit 0 stands for unitLimit, bit 1 for increaseLimitWhen and bit 2 for decreaseLimitWhen.
    // Each bit is cleared when its key is read, and reading a repeated key clears it again.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null throws JsonDataException rather than falling back to a default.
          unitLimit = unitLimitAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unitLimit",
              "unitLimit", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          increaseLimitWhen = mapOfStringIntAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("increaseLimitWhen", "increaseLimitWhen", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          decreaseLimitWhen = mapOfStringIntAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("decreaseLimitWhen", "decreaseLimitWhen", reader)
          mask = mask and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means the three low bits are clear, so every key appeared. Example: an object
    // holding only unitLimit leaves 0xfffffffe, so both maps are passed as null and bits 1 and 2
    // make the constructor use its defaults.
    if (mask == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      val localunitLimit = unitLimit!!
      val localincreaseLimitWhen = increaseLimitWhen!!
      val localdecreaseLimitWhen = decreaseLimitWhen!!
      @Suppress("UNCHECKED_CAST")
      return CardParameters(localunitLimit, localincreaseLimitWhen, localdecreaseLimitWhen)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<CardParameters> =
          this.constructorRef ?:
          CardParameters::class.java.getDeclaredConstructor(UnitLimit::class.java,
          Map::class.java, Map::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Parameter order is the three fields, then the int mask, then null for the marker
      // parameter.
      val localInstance = localConstructor.newInstance(
            unitLimit,
            increaseLimitWhen,
            decreaseLimitWhen,
            mask,
            /* constructorMarker = */null
          )
      return localInstance
    }
  }

  override fun toJson(writer: JsonWriter, value_: CardParameters?) {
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
