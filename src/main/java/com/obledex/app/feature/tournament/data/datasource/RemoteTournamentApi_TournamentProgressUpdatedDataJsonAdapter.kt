/*
 * Converts between a JSON object holding one required "progress" field and
 * TournamentProgressUpdatedData, handing the nested value to the RemoteTournamentProgress adapter
 * obtained from Moshi. fromJson scans the object into a local slot and builds the result only
 * after endObject, so a missing or null field fails before any instance exists. toJson writes the
 * same single-field shape back.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentProgressUpdatedData
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteTournamentApi_TournamentProgressUpdatedDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TournamentProgressUpdatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("progress")

  private val remoteTournamentProgressAdapter:
      JsonAdapter<RemoteTournamentProgress> =
      moshi.adapter(RemoteTournamentProgress::class.java, emptySet(), "progress")

  /**
   * The capacity 50 is the 49-character label "RemoteTournamentApi.TournamentProgressUpdatedData"
   * plus the closing parenthesis, so the builder never has to grow.
   */
  override fun toString(): String = buildString(
      50 + "GeneratedJsonAdapter(".length) {
    append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentProgressUpdatedData")
        .append(')') }

  override
      fun fromJson(reader: JsonReader): TournamentProgressUpdatedData {
    var progress: RemoteTournamentProgress? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here; if the key appears twice, the last value wins.
        0 -> progress = remoteTournamentProgressAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("progress", "progress", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TournamentProgressUpdatedData(
        progress = progress ?: throw Util.missingProperty("progress", "progress", reader)
    )
  }

  /**
   * A null value is refused, so callers must wrap this adapter with nullSafe() to write JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: TournamentProgressUpdatedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("progress")
    remoteTournamentProgressAdapter.toJson(writer, value_.progress)
    writer.endObject()
  }
}
