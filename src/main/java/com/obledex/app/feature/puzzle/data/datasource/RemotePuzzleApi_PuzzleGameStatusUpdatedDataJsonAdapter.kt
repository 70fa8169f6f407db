/*
 * Reads and writes RemotePuzzleApi.PuzzleGameStatusUpdatedData as a JSON object with one required
 * key, "status". The status value is handed to the adapter for RemotePuzzleGameStatus that Moshi
 * resolves at construction, so its JSON shape is decided by that adapter.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleGameStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

public class RemotePuzzleApi_PuzzleGameStatusUpdatedDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemotePuzzleApi.PuzzleGameStatusUpdatedData>() {
  /**
   * "status" is index 0. Unknown keys get -1 and are skipped along with their values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status")

  private val remotePuzzleGameStatusAdapter: JsonAdapter<RemotePuzzleGameStatus> =
      moshi.adapter(RemotePuzzleGameStatus::class.java, emptySet(), "status")

  public override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("RemotePuzzleApi.PuzzleGameStatusUpdatedData").append(')')
  }

  public override fun fromJson(reader: JsonReader): RemotePuzzleApi.PuzzleGameStatusUpdatedData {
    var status: RemotePuzzleGameStatus? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null status throws a data exception at once. A repeated key overwrites the
        // earlier value.
        0 -> status = remotePuzzleGameStatusAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("status", "status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // There is no default for status, so an object without it fails here after being fully read.
    return RemotePuzzleApi.PuzzleGameStatusUpdatedData(
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  /**
   * The "status" key is always written. A null value_ is rejected, and callers need nullSafe() to
   * write nulls.
   */
  public override fun toJson(writer: JsonWriter, value_: RemotePuzzleApi.PuzzleGameStatusUpdatedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    remotePuzzleGameStatusAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
