/*
 * Reads and writes AdvertisementConfiguration as a JSON object of four keys, and hands each nested
 * value to an adapter taken from the given Moshi. fromJson records the keys it saw in a bitmask.
 * When all four are present it calls the ordinary constructor; otherwise it reflectively calls a
 * constructor that takes the mask and supplies defaults for the missing ones. toJson writes every
 * key in a fixed order.
 */
package com.obledex.app.advertisement.domain.models

import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.CardParameters
import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.JewelsAdParameters
import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.TriggerParameters
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdvertisementConfigurationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdvertisementConfiguration>() {
  /**
   * The order of this list sets the indices that selectName returns, and the when branches in
   * fromJson rely on them: 0 is triggerParameters through 3 for defaultAdRevenueMicros.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("triggerParameters", "cardParameters", "jewelsAdParameters",
      "defaultAdRevenueMicros")

  private val triggerParametersAdapter: JsonAdapter<TriggerParameters> =
      moshi.adapter(TriggerParameters::class.java, emptySet(), "triggerParameters")

  private val cardParametersAdapter: JsonAdapter<CardParameters> =
      moshi.adapter(CardParameters::class.java, emptySet(), "cardParameters")

  private val jewelsAdParametersAdapter: JsonAdapter<JewelsAdParameters> =
      moshi.adapter(JewelsAdParameters::class.java, emptySet(), "jewelsAdParameters")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "defaultAdRevenueMicros")

  @Volatile
  private var constructorRef: Constructor<AdvertisementConfiguration>? = null

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("AdvertisementConfiguration").append(')')
  }

  override fun fromJson(reader: JsonReader): AdvertisementConfiguration {
    var triggerParameters: TriggerParameters? = null
    var cardParameters: CardParameters? = null
    var jewelsAdParameters: JewelsAdParameters? = null
    // Starts at 0, not null, because the reflective call unboxes it into a primitive int
    // parameter, and a null there would make newInstance throw.
    var defaultAdRevenueMicros: Int? = 0
    reader.beginObject()
    // All bits start set and each recognised key clears its own bit, so a bit still set after the
    // loop marks an absent key. A repeated key overwrites the earlier value.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null here throws JsonDataException instead of counting as an absent key;
          // unknown keys are skipped in the branch above.
          triggerParameters = triggerParametersAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("triggerParameters", "triggerParameters", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          cardParameters = cardParametersAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("cardParameters", "cardParameters", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          jewelsAdParameters = jewelsAdParametersAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("jewelsAdParameters", "jewelsAdParameters", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          defaultAdRevenueMicros = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("defaultAdRevenueMicros", "defaultAdRevenueMicros", reader)
          mask = mask and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 to 3 were all cleared, so every !! below holds. Example: an object
    // without cardParameters leaves 0xfffffff2 and takes the else branch, where bit 1 makes the
    // constructor use its default.
    if (mask == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      val localtriggerParameters = triggerParameters!!
      val localcardParameters = cardParameters!!
      val localjewelsAdParameters = jewelsAdParameters!!
      return AdvertisementConfiguration(localtriggerParameters, localcardParameters,
          localjewelsAdParameters, defaultAdRevenueMicros!!)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          AdvertisementConfiguration::class.java.getDeclaredConstructor(TriggerParameters::class.java,
          CardParameters::class.java, JewelsAdParameters::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments follow the declared parameter order: the four fields, then the int mask, then
      // null for the marker parameter.
      val localInstance = localConstructor.newInstance(
            triggerParameters,
            cardParameters,
            jewelsAdParameters,
            defaultAdRevenueMicros,
            mask,
            /* constructorMarker = */null
          )
      return localInstance
    }
  }

  override fun toJson(writer: JsonWriter, value_: AdvertisementConfiguration?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four keys are always written, so output from this method reads back through the
    // direct-constructor path.
    writer.beginObject()
    writer.name("triggerParameters")
    triggerParametersAdapter.toJson(writer, value_.triggerParameters)
    writer.name("cardParameters")
    cardParametersAdapter.toJson(writer, value_.cardParameters)
    writer.name("jewelsAdParameters")
    jewelsAdParametersAdapter.toJson(writer, value_.jewelsAdParameters)
    writer.name("defaultAdRevenueMicros")
    intAdapter.toJson(writer, value_.defaultAdRevenueMicros)
    writer.endObject()
  }
}
