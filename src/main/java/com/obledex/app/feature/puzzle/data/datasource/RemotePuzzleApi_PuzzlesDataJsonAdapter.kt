/*
 * Converts a PuzzlesData to and from a JSON object with one "puzzles" member holding an array of
 * RemotePuzzle. A parameterized Collection adapter reads the array and applies the RemotePuzzle
 * adapter to each element. "puzzles" must be present and non-null, but an empty array is accepted
 * and yields an empty collection. Unknown members are skipped.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi.PuzzlesData
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzle
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemotePuzzleApi_PuzzlesDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PuzzlesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("puzzles")

  /**
   * Types.newParameterizedType builds Collection<RemotePuzzle>, so Moshi's collection adapter
   * handles the array and delegates each element.
   */
  private val collectionOfRemotePuzzleAdapter: JsonAdapter<Collection<RemotePuzzle>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, RemotePuzzle::class.java),
      emptySet(), "puzzles")

  override fun toString(): String = "GeneratedJsonAdapter(${"RemotePuzzleApi.PuzzlesData"})"

  override fun fromJson(reader: JsonReader): PuzzlesData {
    var puzzles: Collection<RemotePuzzle>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Only a JSON null throws here; `[]` parses to an empty collection.
        0 -> puzzles = collectionOfRemotePuzzleAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("puzzles", "puzzles", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-member check runs after endObject, so the whole object is consumed before the
    // error is thrown.
    return PuzzlesData(
      puzzles = puzzles ?: throw Util.missingProperty("puzzles", "puzzles", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PuzzlesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("puzzles")
    // Writes the collection as a JSON array, in the collection's iteration order.
    collectionOfRemotePuzzleAdapter.toJson(writer, value_.puzzles)
    writer.endObject()
  }
}
