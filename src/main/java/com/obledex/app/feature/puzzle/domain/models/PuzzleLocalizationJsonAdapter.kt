/*
 * Reads and writes PuzzleLocalization as a JSON object with the keys promotion and description,
 * both handled by one nullable String adapter. While reading, a bit mask records which keys
 * appeared. When both appeared, the plain constructor is called. Otherwise a reflective
 * constructor receives the mask so that missing fields keep their declared defaults. That
 * constructor is looked up once and cached for later reads.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PuzzleLocalizationJsonAdapter(moshi: Moshi) : JsonAdapter<PuzzleLocalization>() {
  private val options: JsonReader.Options = JsonReader.Options.of("promotion", "description")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "promotion")

  @Volatile
  private var constructorRef: Constructor<PuzzleLocalization>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("PuzzleLocalization").append(')')
  }

  override fun fromJson(reader: JsonReader): PuzzleLocalization? {
    // Every bit starts set, meaning use the default; bit 0 is promotion and bit 1 is description.
    var maskBuilder: Int = -1
    reader.beginObject()
    var promotion: String? = null
    var description: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          promotion = nullableStringAdapter.fromJson(reader)
          maskBuilder = maskBuilder and 1.inv()
        }
        1 -> {
          description = nullableStringAdapter.fromJson(reader)
          maskBuilder = maskBuilder and 2.inv()
        }
        -1 -> {
          // Unknown keys are skipped together with their values so the reader stays positioned on
          // the next name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor = constructorRef
    // If only "promotion" is present, the mask is -1 and not 1, which is 0xfffffffe, so this test
    // fails and description takes its default.
    if (maskBuilder == 0xfffffffc.toInt()) {
      return PuzzleLocalization(promotion = promotion,description = description)
    }
    val constructor = localConstructor ?: PuzzleLocalization::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      this.constructorRef = it}
    return constructor.newInstance(promotion,description,maskBuilder,null)
  }

  override fun toJson(writer: JsonWriter, value_: PuzzleLocalization?) {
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
}
