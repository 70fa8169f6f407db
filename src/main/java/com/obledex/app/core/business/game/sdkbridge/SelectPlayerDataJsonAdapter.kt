/*
 * Converts SelectPlayerData to and from a JSON object with a single integer key, index, using
 * Moshi's primitive Int adapter for both reading and writing. Other keys are skipped, and if the
 * index key repeats, its last value is kept.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * [SelectPlayerData] serializer.
 * @see SelectPlayerData class definition for details.
 */
public class SelectPlayerDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SelectPlayerData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("index")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "index")

  override fun toString(): String = "GeneratedJsonAdapter(SelectPlayerData)"

  override fun fromJson(reader: JsonReader): SelectPlayerData {
    // Nullable only so a missing key can be told apart; a JSON null for index throws
    // unexpectedNull while it is being read.
    var index: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // index
          index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When no index key was read, this throws missingProperty, so {} never produces an object.
    return SelectPlayerData(
        index = index ?: throw Util.missingProperty("index", "index", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: SelectPlayerData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("index")
    intAdapter.toJson(writer, value.index)
    writer.endObject()
  }
}
