/*
 * Reads and writes JewelsAdParameters as a JSON object with the int keys maxAds and
 * cooldownInMinutes, using one int adapter for both. fromJson clears a mask bit for each key it
 * reads. It calls the ordinary constructor only when both keys appear; otherwise it reflectively
 * calls a constructor that takes the mask and supplies defaults. toJson always writes both keys.
 */
package com.obledex.app.advertisement.domain.models

import com.obledex.app.advertisement.domain.models.AdvertisementConfiguration.JewelsAdParameters
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdvertisementConfiguration_JewelsAdParametersJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<JewelsAdParameters>() {
  private val options: JsonReader.Options = JsonReader.Options.of("maxAds", "cooldownInMinutes")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "maxAds")

  @Volatile
  private var constructorRef: Constructor<JewelsAdParameters>? = null

  override fun toString(): String = buildString(67) {
      append("GeneratedJsonAdapter(").append("AdvertisementConfiguration.JewelsAdParameters").append(')')
  }

  override fun fromJson(reader: JsonReader): JewelsAdParameters {
    // Both start at 0 because the reflective path unboxes them into primitive int parameters, and
    // a null there would make newInstance throw.
    var maxAds: Int? = 0
    var cooldownInMinutes: Int? = 0
    reader.beginObject()
    // Bit 0 tracks maxAds and bit 1 tracks cooldownInMinutes; a bit still set after the loop marks
    // a missing key.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          maxAds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxAds", "maxAds",
              reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          cooldownInMinutes = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("cooldownInMinutes", "cooldownInMinutes", reader)
          mask = mask and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both low bits are clear. Example: {"maxAds": 3} leaves 0xfffffffe, so the
    // else branch passes maxAds 3, cooldownInMinutes 0 and the mask, and bit 1 makes the
    // constructor use its default cooldown.
    if (mask == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      val localmaxAds = maxAds!!
      val localcooldownInMinutes = cooldownInMinutes!!
      @Suppress("UNCHECKED_CAST")
      return JewelsAdParameters(localmaxAds, localcooldownInMinutes)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<JewelsAdParameters> =
          this.constructorRef ?:
          JewelsAdParameters::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The first two int parameter types are the fields and the third is the mask, matching the
      // order of these arguments.
      val localInstance = localConstructor.newInstance(
            maxAds,
            cooldownInMinutes,
            mask,
            /* constructorMarker = */null
          )
      return localInstance
    }
  }

  override fun toJson(writer: JsonWriter, value_: JewelsAdParameters?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("maxAds")
    intAdapter.toJson(writer, value_.maxAds)
    writer.name("cooldownInMinutes")
    intAdapter.toJson(writer, value_.cooldownInMinutes)
    writer.endObject()
  }
}
