/*
 * Reads and writes RemoteTournamentApi.TournamentBatchUpdatedData as a JSON object whose "batch"
 * key holds a nested TournamentBatch. That nested object goes to the adapter Moshi supplies for
 * the domain model.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteTournamentApi_TournamentBatchUpdatedDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteTournamentApi.TournamentBatchUpdatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("batch")

  private val tournamentBatchAdapter: JsonAdapter<TournamentBatch> =
      moshi.adapter(TournamentBatch::class.java, emptySet(), "batch")

  public override fun toString(): String = buildString(68) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentBatchUpdatedData")
      append(')') }

  public override fun fromJson(reader: JsonReader): RemoteTournamentApi.TournamentBatchUpdatedData {
    var batch: TournamentBatch? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The nested object is parsed entirely by tournamentBatchAdapter, and a JSON null here
        // fails at once with unexpectedNull.
        0 -> batch = tournamentBatchAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("batch", "batch", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "batch" key fails with missingProperty, so every returned value carries a batch.
    return RemoteTournamentApi.TournamentBatchUpdatedData(
        batch = batch ?: throw Util.missingProperty("batch", "batch", reader)
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: RemoteTournamentApi.TournamentBatchUpdatedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes exactly one key, "batch", and hands the nested object back to tournamentBatchAdapter,
    // so the output has the shape fromJson accepts.
    writer.beginObject()
    writer.name("batch")
    tournamentBatchAdapter.toJson(writer, value_.batch)
    writer.endObject()
  }
}
