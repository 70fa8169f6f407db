/*
 * Converts a PuzzleProgressesForActorSelector to and from a JSON object with the string members
 * "type" and "language". fromJson accepts the members in any order and skips unknown names with
 * their values. It then builds the result one of two ways: with the plain constructor when "type"
 * was read, or through a cached reflective constructor that takes a bit mask so the class supplies
 * its own value for "type". "language" is required on both paths. toJson always writes both
 * members.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleProgressesForActorSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemotePuzzleApi_PuzzleProgressesForActorSelectorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PuzzleProgressesForActorSelector>() {
  /**
   * selectName maps "type" to 0, "language" to 1 and any other name to -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "language")

  /**
   * One String adapter reads and writes both members.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  @Volatile
  private var constructorRef: Constructor<PuzzleProgressesForActorSelector>? = null

  override fun toString(): String =
      "GeneratedJsonAdapter(${"RemotePuzzleApi.PuzzleProgressesForActorSelector"})"

  override fun fromJson(reader: JsonReader): PuzzleProgressesForActorSelector {
    var type: String? = null
    var language: String? = null
    // Bit 0 cleared when "type" is present; otherwise the synthetic constructor applies its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for "type" throws instead of falling back to the default.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          // -1 and 0xfffffffe gives -2, so only bit 0 is cleared, and repeating "type" leaves it
          // at -2.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
            "language", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask is -2 only if "type" was read, so type!! cannot fail here.
    if (mask0 == 0xfffffffe.toInt()) {
      return PuzzleProgressesForActorSelector(
        type = type!!,
        language = language ?: throw Util.missingProperty("language", "language", reader)
      )
    }
    // The signature (String, String, int, marker) matches the class's constructor that fills in
    // defaults according to the mask.
    val localConstructor: Constructor<PuzzleProgressesForActorSelector> = this.constructorRef ?:
        PuzzleProgressesForActorSelector::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
    // type is null here and the mask is still -1, so bit 0 tells the constructor to use its
    // default for "type"; the trailing null fills the marker slot.
    return localConstructor.newInstance(
      type,
      language ?: throw Util.missingProperty("language", "language", reader),
      mask0,
      null
    )
  }

  /**
   * A null value is refused; callers that need it must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: PuzzleProgressesForActorSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("language")
    stringAdapter.toJson(writer, value_.language)
    writer.endObject()
  }
}
