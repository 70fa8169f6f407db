/*
 * Converts a PuzzleUpdatedData to and from a JSON object holding one "puzzle" member. The nested
 * object is handed to a RemotePuzzle adapter from the same Moshi instance. "puzzle" is required: a
 * JSON null throws unexpectedNull while it is being read, and a missing member throws
 * missingProperty once the object has been closed.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzleUpdatedData
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzle
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemotePuzzleApi_PuzzleUpdatedDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PuzzleUpdatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("puzzle")

  /**
   * Resolved once when the adapter is built, then reused on every call in both directions.
   */
  private val remotePuzzleAdapter: JsonAdapter<RemotePuzzle> =
      moshi.adapter(RemotePuzzle::class.java, emptySet(), "puzzle")

  override fun toString(): String = "GeneratedJsonAdapter(${"RemotePuzzleApi.PuzzleUpdatedData"})"

  override fun fromJson(reader: JsonReader): PuzzleUpdatedData {
    var puzzle: RemotePuzzle? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "puzzle" appears twice, the later value overwrites the earlier one.
        0 -> puzzle = remotePuzzleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("puzzle",
            "puzzle", reader)
        -1 -> {
          // Skipping both the name and the value keeps the reader on the next member, so extra
          // fields do not break parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PuzzleUpdatedData(
      puzzle = puzzle ?: throw Util.missingProperty("puzzle", "puzzle", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PuzzleUpdatedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("puzzle")
    // The nested adapter writes the puzzle as a JSON object under "puzzle".
    remotePuzzleAdapter.toJson(writer, value_.puzzle)
    writer.endObject()
  }
}
