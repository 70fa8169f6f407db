/*
 * Reads and writes AppConfiguration.Costs as a JSON object with the integer keys startMatch and
 * acceptMatch. fromJson records each key it reads as a cleared bit in a mask. When both keys were
 * read, it calls the plain constructor. Otherwise it looks up, caches and calls the Kotlin
 * defaults constructor, so that absent keys take their declared defaults. toJson always writes
 * both keys.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AppConfiguration_CostsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppConfiguration.Costs>() {
  /**
   * The order of the keys fixes the indices that selectName returns: index 0 is startMatch and
   * mask bit 0, and index 1 is acceptMatch and mask bit 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("startMatch", "acceptMatch")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "startMatch")

  @Volatile
  private var constructorRef: Constructor<AppConfiguration.Costs>? = null

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("AppConfiguration.Costs").append(')') }

  public override fun fromJson(reader: JsonReader): AppConfiguration.Costs {
    var startMatch: Int = 0
    var acceptMatch: Int = 0
    // All bits start set, and clearing bit n marks parameter n as supplied. For example, a body
    // with only startMatch leaves 0xfffffffe, so acceptMatch gets its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws instead of falling back to the default, and a repeated
          // key simply overwrites the earlier value.
          val value = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startMatch",
              "startMatch", reader)
          startMatch = value
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          val value = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acceptMatch",
              "acceptMatch", reader)
          acceptMatch = value
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc has only bits 0 and 1 cleared, which means both keys were read and no default is
    // needed.
    if (mask0 == 0xfffffffc.toInt()) {
      return AppConfiguration.Costs(
        startMatch = startMatch,
        acceptMatch = acceptMatch
      )
    }
    // The defaults constructor takes the two ints, the mask and a marker passed as null; each set
    // bit makes it ignore the placeholder 0 and use the declared default.
    val localConstructor: Constructor<AppConfiguration.Costs> = this.constructorRef ?:
        AppConfiguration.Costs::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    return localConstructor.newInstance(
      startMatch,
      acceptMatch,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AppConfiguration.Costs?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("startMatch")
    intAdapter.toJson(writer, value_.startMatch)
    writer.name("acceptMatch")
    intAdapter.toJson(writer, value_.acceptMatch)
    writer.endObject()
  }
}
