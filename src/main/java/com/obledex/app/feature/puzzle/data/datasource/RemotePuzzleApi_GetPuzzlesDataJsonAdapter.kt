/*
 * Reads and writes RemotePuzzleApi.GetPuzzlesData as a JSON object whose only required key,
 * "selectors", holds a collection of PuzzleSelector values. The element format comes from the
 * collection adapter that Moshi resolves at construction, with no qualifiers and "selectors" named
 * for error messages.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class RemotePuzzleApi_GetPuzzlesDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.GetPuzzlesData>() {
  /**
   * Only "selectors" is recognised, at index 0. Every other key is skipped together with its
   * value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("selectors")

  private val collectionOfPuzzleSelectorAdapter: JsonAdapter<Collection<RemotePuzzleApi.PuzzleSelector>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, RemotePuzzleApi.PuzzleSelector::class.java),
      emptySet(), "selectors")

  /**
   * 52 = 21 for the prefix + 30 for "RemotePuzzleApi.GetPuzzlesData" + 1 for ')', so the builder
   * never grows.
   */
  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RemotePuzzleApi.GetPuzzlesData").append(')')
  }

  public override fun fromJson(reader: JsonReader): RemotePuzzleApi.GetPuzzlesData {
    var selectors: Collection<RemotePuzzleApi.PuzzleSelector>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Both a JSON null and a repeated key are handled here: null throws, and a later value
        // overwrites an earlier one.
        0 -> selectors = collectionOfPuzzleSelectorAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("selectors", "selectors", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws only after endObject, so the error is raised once the reader has
    // finished the whole object.
    return RemotePuzzleApi.GetPuzzlesData(
        selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
    )
  }

  /**
   * A null value_ throws instead of writing JSON null. The "selectors" key is always emitted.
   */
  public override fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.GetPuzzlesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectors")
    collectionOfPuzzleSelectorAdapter.toJson(writer, value_.selectors)
    writer.endObject()
  }
}
