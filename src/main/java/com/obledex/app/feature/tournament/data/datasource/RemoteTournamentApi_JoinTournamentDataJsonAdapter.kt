/*
 * Converts between a JSON object holding one string field, "tournamentId", and
 * RemoteTournamentApi.JoinTournamentData. fromJson reads that field and toJson writes it back,
 * both through a String adapter obtained from the Moshi instance.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteTournamentApi_JoinTournamentDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteTournamentApi.JoinTournamentData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tournamentId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tournamentId")

  public override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.JoinTournamentData")
      append(')') }

  public override fun fromJson(reader: JsonReader): RemoteTournamentApi.JoinTournamentData {
    var tournamentId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "tournamentId" and -1 for any other key; if the key repeats, the
      // last value read wins.
      when (reader.selectName(options)) {
        0 -> tournamentId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("tournamentId", "tournamentId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A JSON null for the field fails earlier with unexpectedNull, while an absent field reaches
    // this point still null and fails with missingProperty, so the object is only built when the
    // id was present.
    return RemoteTournamentApi.JoinTournamentData(
        tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.JoinTournamentData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tournamentId")
    stringAdapter.toJson(writer, value_.tournamentId)
    writer.endObject()
  }
}
