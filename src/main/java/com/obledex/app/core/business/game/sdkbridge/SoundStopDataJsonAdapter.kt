/*
 * Serializes SoundStopData as a JSON object with one integer field, id, and parses it back using
 * Moshi's primitive Int adapter. Parsing requires id to be present and non-null, ignores other
 * keys, and keeps the last id if the key repeats.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [SoundStopData] serializer.
 * @see SoundStopData class definition for details.
 */
public class SoundStopDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SoundStopData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  override fun toString(): String = "GeneratedJsonAdapter(SoundStopData)"

  override fun fromJson(reader: JsonReader): SoundStopData {
    // Kept nullable until the object ends, because a missing key can only be detected after the
    // loop.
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
    // A missing id fails here with missingProperty; for {"id":7} this builds SoundStopData(7).
    return SoundStopData(
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SoundStopData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.endObject()
  }
}
