/*
 * Reads and writes the JSON object for LottieAnimationDescription.Script, mapping eight named keys
 * to the constructor's parameters. fromJson tracks which optional keys appeared in a bit mask,
 * then either calls the constructor directly or calls a cached reflective constructor that
 * receives the mask. toJson writes all eight keys in a fixed order. The only state kept between
 * calls is that cached constructor.
 */
package com.obledex.app.core.components.lottie.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LottieAnimationDescription_ScriptJsonAdapter(moshi: Moshi) : JsonAdapter<LottieAnimationDescription.Script>() {
  /**
   * selectName returns a key's position in this list (0 to 7) or -1, so the order here must match
   * the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "animationSpeed",
      "animationSpeedVariance", "loopCount", "startFrame", "endFrame", "delay", "delayVariance")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * This one adapter serves all four Float properties, and the Int adapter below serves all three
   * Int properties.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> =
      moshi.adapter(Float::class.javaObjectType, emptySet(), "animationSpeed")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "loopCount")

  /**
   * Looked up on the first fromJson call that needs it and reused after that; two threads may both
   * look it up, and either result is kept.
   */
  @Volatile
  private var constructorRef: Constructor<LottieAnimationDescription.Script>? = null

  /**
   * The capacity of 55 is the exact length of the text built: 21 for the prefix, 33 for the type
   * name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("LottieAnimationDescription.Script").append(')')
    }

  override fun fromJson(reader: JsonReader): LottieAnimationDescription.Script {
    var name: String? = null
    var animationSpeed: Float? = null
    var animationSpeedVariance: Float? = null
    var loopCount: Int? = null
    var startFrame: Int? = null
    var endFrame: Int? = null
    var delay: Float? = null
    var delayVariance: Float? = null
    // All bits start set; each optional key that is read clears its own bit (animationSpeed bit 1
    // through delayVariance bit 7). Bit 0, for name, is never cleared.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for name fails here; a missing name key fails later, when the object is
        // built.
        0 -> { name = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("name", "name", reader) }
        1 -> {
          animationSpeed = nullableFloatAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null counts as
          // present and replaces the default.
          mask = mask and 0xfffffffd.toInt() // 0b11111101
        }
        2 -> {
          animationSpeedVariance = nullableFloatAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt() // 0b11111011
        }
        3 -> {
          loopCount = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt() // 0b11110111
        }
        4 -> {
          startFrame = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt() // 0b11101111
        }
        5 -> {
          endFrame = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt() // 0b11011111
        }
        6 -> {
          delay = nullableFloatAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt() // 0b10111111
        }
        7 -> {
          delayVariance = nullableFloatAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt() // 0b01111111
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff01 means all seven optional bits are cleared. If only loopCount is missing, the mask
    // is 0xffffff09 and the reflective branch runs instead.
    if (mask == 0xffffff01.toInt()) {
      // All optional parameters were present, invoke the constructor directly.
      @Suppress("UNCHECKED_CAST")
      return LottieAnimationDescription.Script(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        animationSpeed = animationSpeed,
        animationSpeedVariance = animationSpeedVariance,
        loopCount = loopCount,
        startFrame = startFrame,
        endFrame = endFrame,
        delay = delay,
        delayVariance = delayVariance
      )
    } else {
      // The extra Int parameter is the mask, and its set bits mark which parameters take their
      // default values. For example, 0xffffff09 leaves bit 3 set, so loopCount takes its default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef
          ?: LottieAnimationDescription.Script::class.java.getDeclaredConstructor(String::class.java,
          Float::class.javaObjectType, Float::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Float::class.javaObjectType,
          Float::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          animationSpeed,
          animationSpeedVariance,
          loopCount,
          startFrame,
          endFrame,
          delay,
          delayVariance,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LottieAnimationDescription.Script?) {
    if (value_ == null) {
      // Null objects are rejected; a caller has to wrap this adapter with nullSafe() to write
      // them.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("animationSpeed")
    nullableFloatAdapter.toJson(writer, value_.animationSpeed)
    writer.name("animationSpeedVariance")
    nullableFloatAdapter.toJson(writer, value_.animationSpeedVariance)
    writer.name("loopCount")
    nullableIntAdapter.toJson(writer, value_.loopCount)
    writer.name("startFrame")
    nullableIntAdapter.toJson(writer, value_.startFrame)
    writer.name("endFrame")
    nullableIntAdapter.toJson(writer, value_.endFrame)
    writer.name("delay")
    nullableFloatAdapter.toJson(writer, value_.delay)
    writer.name("delayVariance")
    nullableFloatAdapter.toJson(writer, value_.delayVariance)
    writer.endObject()
  }
}
