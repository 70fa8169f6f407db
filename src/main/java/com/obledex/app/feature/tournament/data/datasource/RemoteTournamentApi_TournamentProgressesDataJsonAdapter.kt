/*
 * Converts between a JSON object with one required "progresses" array and
 * TournamentProgressesData, decoding each element through Moshi's adapter for
 * RemoteTournamentProgress. fromJson collects the array into a local variable while skipping
 * unknown keys, then checks after endObject that it was present. toJson emits the object with just
 * that array.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentProgressesData
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteTournamentApi_TournamentProgressesDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TournamentProgressesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("progresses")

  /**
   * Built from a parameterized List type so that Moshi supplies a collection adapter whose
   * elements go through the RemoteTournamentProgress adapter.
   */
  private val listOfRemoteTournamentProgressAdapter:
      JsonAdapter<List<RemoteTournamentProgress>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RemoteTournamentProgress::class.java), emptySet(), "progresses")

  /**
   * The capacity 45 is the 44-character class label plus the closing parenthesis.
   */
  override fun toString(): String = buildString(
      45 + "GeneratedJsonAdapter(".length) {
    append("GeneratedJsonAdapter(").append("RemoteTournamentApi.TournamentProgressesData")
        .append(')') }

  override
      fun fromJson(reader: JsonReader): TournamentProgressesData {
    var progresses: List<RemoteTournamentProgress>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An empty array is accepted and gives an empty list; only an explicit null fails at this
        // point.
        0 -> progresses =
            listOfRemoteTournamentProgressAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("progresses", "progresses", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object, or one with only unknown keys, ends here with a missing-property error
    // rather than an empty list.
    return TournamentProgressesData(
        progresses = progresses ?: throw Util.missingProperty("progresses", "progresses", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TournamentProgressesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("progresses")
    listOfRemoteTournamentProgressAdapter.toJson(writer, value_.progresses)
    writer.endObject()
  }
}
