/*
 * Maps SoundCompleteData to a JSON object holding one required integer id and back again, using a
 * primitive Int adapter taken from Moshi. Unknown keys are skipped on read, and toJson rejects a
 * null value outright instead of writing JSON null.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [SoundCompleteData] serializer.
 * @see SoundCompleteData class definition for details.
 */
public class SoundCompleteDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SoundCompleteData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  override fun toString(): String = "GeneratedJsonAdapter(SoundCompleteData)"

  override fun fromJson(reader: JsonReader): SoundCompleteData {
    // Starts null so the final check can tell whether id was read; an explicit JSON null already
    // fails at the read.
    var id: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"id":3} gives SoundCompleteData(3), while an object without id throws
    // missingProperty.
    return SoundCompleteData(
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SoundCompleteData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.endObject()
  }
}
