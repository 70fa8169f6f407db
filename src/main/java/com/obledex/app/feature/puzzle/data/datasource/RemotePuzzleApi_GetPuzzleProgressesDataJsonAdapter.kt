/*
 * Reads and writes the JSON form of RemotePuzzleApi.GetPuzzleProgressesData, an object with one
 * required key, "selectors", that holds a collection of PuzzleProgressSelector values. The Moshi
 * instance passed in at construction supplies the collection adapter, and each element is read and
 * written through that adapter.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class RemotePuzzleApi_GetPuzzleProgressesDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.GetPuzzleProgressesData>() {
  /**
   * selectName returns 0 for "selectors" and -1 for any other key, and fromJson branches on that
   * index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("selectors")

  private val collectionOfPuzzleProgressSelectorAdapter:
      JsonAdapter<Collection<RemotePuzzleApi.PuzzleProgressSelector>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java,
      RemotePuzzleApi.PuzzleProgressSelector::class.java), emptySet(), "selectors")

  /**
   * The capacity of 61 is the exact length of the result: 21 characters for the prefix, 39 for the
   * type name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("RemotePuzzleApi.GetPuzzleProgressesData").append(')')
  }

  public override fun fromJson(reader: JsonReader): RemotePuzzleApi.GetPuzzleProgressesData {
    var selectors: Collection<RemotePuzzleApi.PuzzleProgressSelector>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If "selectors" appears more than once, the last value wins. An explicit JSON null throws
      // at once instead of being stored.
      when (reader.selectName(options)) {
        0 ->
            selectors =
                collectionOfPuzzleProgressSelectorAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("selectors", "selectors", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "selectors" key is only detected here, after the whole object has been consumed,
    // because the class has no default for it.
    return RemotePuzzleApi.GetPuzzleProgressesData(
        selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader)
    )
  }

  /**
   * The key is always written. A null value_ is rejected, so callers that need null output must
   * wrap the adapter with nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.GetPuzzleProgressesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectors")
    collectionOfPuzzleProgressSelectorAdapter.toJson(writer, value_.selectors)
    writer.endObject()
  }
}
