/*
 * Converts SoundOptions to and from a JSON object with optional keys volume and loop, each handled
 * by a nullable boxed adapter from Moshi. Neither key is required and unknown keys are skipped, so
 * no object fails for a missing property.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * [SoundOptions] serializer.
 * @see SoundOptions class definition for details.
 */
public class SoundOptionsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SoundOptions>() {
  private val options: JsonReader.Options = JsonReader.Options.of("volume",
      "loop")

  private val nullableFloatAdapter: JsonAdapter<Float?> =
      moshi.adapter(Float::class.javaObjectType, emptySet(), "volume")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "loop")

  override fun toString(): String = "GeneratedJsonAdapter(SoundOptions)"

  override fun fromJson(reader: JsonReader): SoundOptions {
    // Both start null and stay null when their key is absent or holds JSON null; absence is never
    // an error here.
    var volume: Float? = null
    var loop: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // volume
          volume = nullableFloatAdapter.fromJson(reader)
        }
        1 -> {
          // loop
          loop = nullableIntAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"volume":0.5} gives SoundOptions(0.5, null), and calling loop(NO_LOOP) on it
    // then returns 0.
    return SoundOptions(
        volume = volume,
        loop = loop
    )
  }

  override fun toJson(writer: JsonWriter, value: SoundOptions?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both names are always written, even when their value is null.
    writer.beginObject()
    writer.name("volume")
    nullableFloatAdapter.toJson(writer, value.volume)
    writer.name("loop")
    nullableIntAdapter.toJson(writer, value.loop)
    writer.endObject()
  }
}
