/*
 * Turns TournamentBuyInData into a JSON object holding one required string, "tournamentId", and
 * back again, reading that string through Moshi's String adapter. While parsing, unknown keys are
 * skipped along with their values. An id that is null or missing makes fromJson throw. toJson
 * writes only that one key.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteTournamentApi_TournamentBuyInDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteTournamentApi.TournamentBuyInData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tournamentId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tournamentId")

  /**
   * The capacity 61 equals the label's length: 21 + 39 + 1.
   */
  public override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentBuyInData").append(')')
      }

  public override fun fromJson(reader: JsonReader): RemoteTournamentApi.TournamentBuyInData {
    var tournamentId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key keeps the last value, and an explicit null throws.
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
    // If tournamentId is still null, the key was absent and a missing-property error is raised.
    return RemoteTournamentApi.TournamentBuyInData(
        tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteTournamentApi.TournamentBuyInData?):
      Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tournamentId")
    stringAdapter.toJson(writer, value_.tournamentId)
    writer.endObject()
  }
}
