/*
 * Converts SdkContext to and from a JSON object whose only key is moveIndexAvailable, using a
 * nullable Boolean adapter from Moshi. fromJson records whether the key was present in a bit mask,
 * then uses either the plain constructor or a cached defaults constructor.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [SdkContext] serializer.
 * @see SdkContext class definition for details.
 */
public class SdkContextJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SdkContext>() {
  private val options: JsonReader.Options = JsonReader.Options.of("moveIndexAvailable")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "moveIndexAvailable")

  /**
   * Defaults constructor, found by reflection the first time it is needed and then reused;
   * volatile so other threads see the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<SdkContext>? = null

  override fun toString(): String = "GeneratedJsonAdapter(SdkContext)"

  override fun fromJson(reader: JsonReader): SdkContext {
    var moveIndexAvailable: Boolean? = null
    // Set bits mark parameters that should take their default; -1 sets every bit, and bit 0 stands
    // for moveIndexAvailable.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // moveIndexAvailable
          moveIndexAvailable = nullableBooleanAdapter.fromJson(reader)
          // A present key clears bit 0 even when its value is JSON null, so null is passed instead
          // of the default.
          mask0 = mask0 and -2
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2 means bit 0 was cleared; an absent key leaves the mask at -1, and the reflective path
    // supplies the default.
    return if (mask0 == -2) {
      // All parameters with defaults are set, invoke the constructor directly
      SdkContext(
          moveIndexAvailable = moveIndexAvailable
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SdkContext> = this.constructorRef ?:
          SdkContext::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          moveIndexAvailable,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: SdkContext?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("moveIndexAvailable")
    nullableBooleanAdapter.toJson(writer, value.moveIndexAvailable)
    writer.endObject()
  }
}
