/*
 * Converts between a JSON object with one required "tournaments" array and TournamentsData,
 * decoding each element through Moshi's RemoteTournament adapter. fromJson reads the array into a
 * local variable, skips unknown keys and checks presence after endObject; toJson writes the object
 * back with that single array.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentsData
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteTournamentApi_TournamentsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TournamentsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tournaments")

  private val listOfRemoteTournamentAdapter: JsonAdapter<List<RemoteTournament>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RemoteTournament::class.java), emptySet(), "tournaments")

  /**
   * The capacity 36 is the 35-character class label plus the closing parenthesis.
   */
  override fun toString(): String = buildString(36 + "GeneratedJsonAdapter(".length) {
      append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentsData")
      append(')') }

  override fun fromJson(reader: JsonReader): TournamentsData {
    var tournaments: List<RemoteTournament>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An empty array yields an empty list; only null or absence of the key makes reading fail.
        0 -> tournaments = listOfRemoteTournamentAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("tournaments", "tournaments", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TournamentsData(
        tournaments = tournaments ?: throw Util.missingProperty("tournaments", "tournaments",
            reader)
    )
  }

  /**
   * Refuses null so that writing JSON null needs a nullSafe() wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: TournamentsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tournaments")
    listOfRemoteTournamentAdapter.toJson(writer, value_.tournaments)
    writer.endObject()
  }
}
