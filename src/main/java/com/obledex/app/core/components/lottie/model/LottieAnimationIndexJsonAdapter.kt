/*
 * Converts LottieAnimationIndex to and from a JSON object that has one key, "animations". A bit
 * mask records whether that key was read. If it was, the constructor is called directly; if not, a
 * cached reflective constructor receives the mask so that the default empty list is used.
 */
package com.obledex.app.core.components.lottie.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LottieAnimationIndexJsonAdapter(moshi: Moshi) : JsonAdapter<LottieAnimationIndex>() {
  /**
   * Index 0 is "animations"; any other key is reported as -1 and skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("animations")

  private val listOfLottieAnimationDescriptionAdapter:
      JsonAdapter<List<LottieAnimationDescription>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      LottieAnimationDescription::class.java), emptySet(), "animations")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("LottieAnimationIndex").append(')')
    }

  override fun fromJson(reader: JsonReader): LottieAnimationIndex {
    var animations: List<LottieAnimationDescription>? = null
    // Bit 0 is cleared only when "animations" is read. An explicit null fails before the bit is
    // cleared.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          animations = listOfLottieAnimationDescriptionAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("animations", "animations", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching this branch means the key was present and non-null, so the cast cannot meet null.
    return if (mask == 0xfffffffe.toInt()) {
      LottieAnimationIndex(
          animations = animations as List<LottieAnimationDescription>
      )
    } else {
      // With {} as input the mask stays -1. Bit 0 is set, so the constructor falls back to the
      // default empty list.
      val localConstructor = this.constructorRef
          ?: LottieAnimationIndex::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          animations,
          mask,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: LottieAnimationIndex?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("animations")
    listOfLottieAnimationDescriptionAdapter.toJson(writer, value_.animations)
    writer.endObject()
  }

  /**
   * Cached reflective constructor, filled on the first fromJson call that lacks the key.
   */
  @Volatile
  private var constructorRef: Constructor<LottieAnimationIndex>? = null
}
