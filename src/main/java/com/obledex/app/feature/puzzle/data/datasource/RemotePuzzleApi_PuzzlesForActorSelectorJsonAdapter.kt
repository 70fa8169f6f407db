/*
 * Converts a PuzzlesForActorSelector to and from a JSON object with string members "type" and
 * "language" and an integer member "timezoneOffset". fromJson works like the progress selector
 * adapter: unknown names are skipped, and the mask records whether "type" was read. When it was,
 * the plain constructor is used. When it was not, a cached reflective constructor receives the
 * mask so the class supplies its default for "type". "language" and "timezoneOffset" are required
 * on both paths. toJson always writes all three members.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzlesForActorSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemotePuzzleApi_PuzzlesForActorSelectorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PuzzlesForActorSelector>() {
  /**
   * selectName maps "type" to 0, "language" to 1, "timezoneOffset" to 2 and any other name to -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "language",
      "timezoneOffset")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Int::class.java is the primitive int type, so this is Moshi's built-in int adapter; JSON null
   * is rejected explicitly where it is used.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "timezoneOffset")

  @Volatile
  private var constructorRef: Constructor<PuzzlesForActorSelector>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"RemotePuzzleApi.PuzzlesForActorSelector"})"

  override fun fromJson(reader: JsonReader): PuzzlesForActorSelector {
    var type: String? = null
    var language: String? = null
    // A nullable Int keeps an absent offset apart from a real 0.
    var timezoneOffset: Int? = null
    // Bit 0 cleared when "type" is present; otherwise the synthetic constructor applies its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          // -1 and 0xfffffffe gives -2, the value the shortcut check below looks for.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
            "language", reader)
        // A JSON null throws; a missing member is caught after the loop instead.
        2 -> timezoneOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "timezoneOffset", "timezoneOffset", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal to -2 only when "type" was read, so type!! is guaranteed non-null.
    if (mask0 == 0xfffffffe.toInt()) {
      return PuzzlesForActorSelector(
        type = type!!,
        language = language ?: throw Util.missingProperty("language", "language", reader),
        timezoneOffset = timezoneOffset ?: throw Util.missingProperty("timezoneOffset",
            "timezoneOffset", reader)
      )
    }
    // In the signature (String, String, int, int, marker), the first int is timezoneOffset and the
    // second is the default mask.
    val localConstructor: Constructor<PuzzlesForActorSelector> = this.constructorRef ?:
        PuzzlesForActorSelector::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // type is null and the mask is -1, so bit 0 makes the constructor substitute its default for
    // "type"; the trailing null fills the marker.
    return localConstructor.newInstance(
      type,
      language ?: throw Util.missingProperty("language", "language", reader),
      timezoneOffset ?: throw Util.missingProperty("timezoneOffset", "timezoneOffset", reader),
      mask0,
      null
    )
  }

  /**
   * A null value throws; wrap the adapter with nullSafe() to allow it.
   */
  override fun toJson(writer: JsonWriter, value_: PuzzlesForActorSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("language")
    stringAdapter.toJson(writer, value_.language)
    writer.name("timezoneOffset")
    // Writes the offset as a JSON number, including 0.
    intAdapter.toJson(writer, value_.timezoneOffset)
    writer.endObject()
  }
}
