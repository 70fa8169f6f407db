/*
 * Reads and writes TournamentBatchesData as a JSON object with one required key, "batches", and
 * hands the array to a Moshi adapter for List<TournamentBatch> built once in the constructor.
 * fromJson walks the keys, keeps only "batches" and skips all others. It throws if that value is
 * null or the key never appears. toJson writes the same single key back.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteTournamentApi_TournamentBatchesDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteTournamentApi.TournamentBatchesData>() {
  /**
   * selectName returns 0 for "batches" and -1 for any other key, which drives the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("batches")

  private val listOfTournamentBatchAdapter: JsonAdapter<List<TournamentBatch>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TournamentBatch::class.java),
      emptySet(), "batches")

  /**
   * The capacity 63 matches the label's exact length: 21 + 41 + 1 characters.
   */
  public override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentBatchesData").append(')')
      }

  public override fun fromJson(reader: JsonReader): RemoteTournamentApi.TournamentBatchesData {
    var batches: List<TournamentBatch>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "batches" appears twice, the later value replaces the earlier one. An explicit JSON
        // null throws instead of being kept.
        0 -> batches = listOfTournamentBatchAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("batches", "batches", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null here means the key never appeared, so a missing-property error is thrown.
    return RemoteTournamentApi.TournamentBatchesData(
        batches = batches ?: throw Util.missingProperty("batches", "batches", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.TournamentBatchesData?) {
    if (value_ == null) {
      // Null values are refused; callers that need null output must wrap the adapter with
      // nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("batches")
    listOfTournamentBatchAdapter.toJson(writer, value_.batches)
    writer.endObject()
  }
}
