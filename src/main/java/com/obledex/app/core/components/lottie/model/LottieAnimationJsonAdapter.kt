/*
 * Converts LottieAnimation to and from a JSON object with the keys cacheKey, description, json and
 * assetsDirectory. description and json are required and non-null. cacheKey and assetsDirectory
 * are optional, and reading either one clears its bit in a mask. Once the object ends, fromJson
 * uses the direct constructor when both optional keys were present, and otherwise a cached
 * reflective constructor that is given the mask.
 */
package com.obledex.app.core.components.lottie.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LottieAnimationJsonAdapter(moshi: Moshi) : JsonAdapter<LottieAnimation>() {
  /**
   * The position in this list sets the index used in fromJson: cacheKey 0, description 1, json 2,
   * assetsDirectory 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cacheKey", "description",
      "json", "assetsDirectory")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cacheKey")

  private val lottieAnimationDescriptionAdapter: JsonAdapter<LottieAnimationDescription> =
      moshi.adapter(LottieAnimationDescription::class.java, emptySet(), "description")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "json")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("LottieAnimation").append(')')
    }

  override fun fromJson(reader: JsonReader): LottieAnimation {
    var cacheKey: String? = null
    var description: LottieAnimationDescription? = null
    var json: String? = null
    var assetsDirectory: String? = null
    // Only bit 0 (cacheKey) and bit 3 (assetsDirectory) are ever cleared. Bits 1 and 2 stay set
    // because their properties are required.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          cacheKey = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        // An explicit null fails at once; an absent key fails with missingProperty after the
        // object ends.
        1 -> description = lottieAnimationDescriptionAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("description", "description", reader)
        2 -> json = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("json", "json", reader)
        3 -> {
          assetsDirectory = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff6 is all ones with bits 0 and 3 cleared, meaning both optional keys were read, even
    // if their values were null.
    return if (mask == 0xfffffff6.toInt()) {
      LottieAnimation(
          cacheKey = cacheKey,
          description = description ?: throw Util.missingProperty("description", "description",
              reader),
          json = json ?: throw Util.missingProperty("json", "json", reader),
          assetsDirectory = assetsDirectory
      )
    } else {
      // For example, if only cacheKey was given, the mask is 0xfffffffe. Bit 3 stays set, so
      // assetsDirectory takes its default.
      val localConstructor = this.constructorRef
          ?: LottieAnimation::class.java.getDeclaredConstructor(String::class.java, LottieAnimationDescription::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          cacheKey,
          description ?: throw Util.missingProperty("description", "description", reader),
          json ?: throw Util.missingProperty("json", "json", reader),
          assetsDirectory,
          mask,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: LottieAnimation?) {
    // Writes every property, including null optional ones, through the nullable adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cacheKey")
    nullableStringAdapter.toJson(writer, value_.cacheKey)
    writer.name("description")
    lottieAnimationDescriptionAdapter.toJson(writer, value_.description)
    writer.name("json")
    stringAdapter.toJson(writer, value_.json)
    writer.name("assetsDirectory")
    nullableStringAdapter.toJson(writer, value_.assetsDirectory)
    writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<LottieAnimation>? = null
}
