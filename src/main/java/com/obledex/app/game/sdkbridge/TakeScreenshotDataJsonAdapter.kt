/*
 * Reads and writes TakeScreenshotData as a JSON object with one optional, nullable key,
 * resultScreenshot. fromJson uses a bit mask to record whether the key appeared. If it did,
 * fromJson calls the constructor directly. If it did not, fromJson calls Kotlin's defaults
 * constructor by reflection so the declared default applies.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] générée pour [TakeScreenshotData]
 */
class TakeScreenshotDataJsonAdapter(moshi: Moshi) : JsonAdapter<TakeScreenshotData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("resultScreenshot")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "resultScreenshot")

  /**
   * This caches the reflective constructor. Volatile makes a stored constructor visible to other
   * threads, though two threads may each look it up once.
   */
  @Volatile
  private var constructorRef: Constructor<TakeScreenshotData>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TakeScreenshotData").append(')')
  }

  override fun fromJson(reader: JsonReader): TakeScreenshotData {
    var resultScreenshot_0: Boolean? = null
    // Bit 0 stands for resultScreenshot: -1 means the key was not seen, and 0xfffffffe (-2) means
    // it was present, even with an explicit JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          resultScreenshot_0 = nullableBooleanAdapter.fromJson(reader)
          mask0 = 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {} leaves the mask at -1 and takes the reflective path with a null argument.
    // {"resultScreenshot":true} gives -2 and the direct call.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TakeScreenshotData(
          resultScreenshot = resultScreenshot_0
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TakeScreenshotData> = this.constructorRef ?:
          TakeScreenshotData::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
          resultScreenshot_0,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TakeScreenshotData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("resultScreenshot")
    nullableBooleanAdapter.toJson(writer, value.resultScreenshot)
    writer.endObject()
  }
}
