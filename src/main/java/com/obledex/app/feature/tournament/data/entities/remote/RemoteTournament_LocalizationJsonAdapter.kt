/*
 * Converts a tournament localization to and from a JSON object holding the nullable strings
 * promotion and description. fromJson records in a bit mask which keys appeared. It uses the plain
 * constructor when both keys appeared, and otherwise a cached reflective constructor that applies
 * the Kotlin defaults; toJson always writes both keys in that order.
 */
package com.obledex.app.feature.tournament.data.entities.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteTournament_LocalizationJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteTournament.Localization>() {
  private val options: JsonReader.Options = JsonReader.Options.of("promotion", "description")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "promotion")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RemoteTournament.Localization").append(')') }

  override fun fromJson(reader: JsonReader): RemoteTournament.Localization {
    var promotion: String? = null
    var description: String? = null
    // Bit cleared for every property present in the JSON; a set bit means "use the default value".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          promotion = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null overrides the
          // property default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: if only promotion is present, mask is 0xfffffffe; bit 1 is still set, so
    // description falls back to its default.
    if (mask0 == 0xfffffffc.toInt()) {
      return RemoteTournament.Localization(
        promotion = promotion,
        description = description,
      )
    } else {
      // The constructor taking the two strings, the mask and a marker (passed as null) is looked
      // up once and kept for later reads.
      val localConstructor = this.constructorRef ?: RemoteTournament.Localization::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          promotion,
          description,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RemoteTournament.Localization?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("promotion")
    nullableStringAdapter.toJson(writer, value_.promotion)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.endObject()
  }

  /**
   * Volatile so other threads see the stored constructor; two threads racing here only repeat the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<RemoteTournament.Localization>? = null
}
