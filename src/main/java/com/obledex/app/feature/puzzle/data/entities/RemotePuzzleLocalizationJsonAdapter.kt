/*
 * Moshi adapter that reads and writes RemotePuzzleLocalization field by field. It matches each key
 * against a fixed option table and hands every value to one shared nullable String adapter.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RemotePuzzleLocalizationJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemotePuzzleLocalization>() {
  /**
   * Option indices 0 and 1 must stay in step with the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("promotion", "description")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "promotion")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("RemotePuzzleLocalization").append(')')
    }

  /**
   * Both fields start as null, so a missing key, an explicit JSON null or an empty object all
   * leave that field null.
   */
  override fun fromJson(reader: JsonReader): RemotePuzzleLocalization {
    var promotion: String? = null
    var description: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> promotion = nullableStringAdapter.fromJson(reader)
        1 -> description = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value keeps the reader lined up on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemotePuzzleLocalization(
      promotion = promotion,
      description = description,
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemotePuzzleLocalization?) {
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
