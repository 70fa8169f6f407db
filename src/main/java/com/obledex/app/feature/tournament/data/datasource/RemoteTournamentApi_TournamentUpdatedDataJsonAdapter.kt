/*
 * Converts between a JSON object holding one required "tournament" object and
 * TournamentUpdatedData, delegating the nested value to Moshi's RemoteTournament adapter. Reading
 * fills a local slot, ignores unknown keys and builds the result after endObject, failing if the
 * field is null or absent. Writing produces the same single-key object.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentUpdatedData
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteTournamentApi_TournamentUpdatedDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TournamentUpdatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tournament")

  private val remoteTournamentAdapter: JsonAdapter<RemoteTournament> =
      moshi.adapter(RemoteTournament::class.java, emptySet(), "tournament")

  /**
   * The capacity 42 is the 41-character class label plus the closing parenthesis.
   */
  override fun toString(): String = buildString(42 + "GeneratedJsonAdapter(".length) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentUpdatedData")
      append(')') }

  override
      fun fromJson(reader: JsonReader): TournamentUpdatedData {
    var tournament: RemoteTournament? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Explicit null is rejected; a repeated key keeps the last value.
        0 -> tournament = remoteTournamentAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("tournament", "tournament", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TournamentUpdatedData(
        tournament = tournament ?: throw Util.missingProperty("tournament", "tournament", reader)
    )
  }

  /**
   * Null is refused so that callers must wrap the adapter with nullSafe() to write JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: TournamentUpdatedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tournament")
    remoteTournamentAdapter.toJson(writer, value_.tournament)
    writer.endObject()
  }
}
