/*
 * Converts RemoteMatchApi.MatchesData to and from a JSON object whose only required key,
 * "matches", holds an array of Match objects. The list adapter is built from the parameterized
 * type List<Match>, so each element is read and written by Moshi's Match adapter.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Match
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteMatchApi_MatchesDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteMatchApi.MatchesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("matches")

  /**
   * Types.newParameterizedType keeps the element type Match, which the bare List class would lose
   * to erasure.
   */
  private val listOfMatchAdapter: JsonAdapter<List<Match>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Match::class.java), emptySet(),
      "matches")

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.MatchesData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteMatchApi.MatchesData {
    var matches: List<Match>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An empty array gives an empty list, while a JSON null for "matches" throws.
        0 -> matches = listOfMatchAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matches",
            "matches", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "matches" key throws here instead of producing an empty list.
    return RemoteMatchApi.MatchesData(
        matches = matches ?: throw Util.missingProperty("matches", "matches", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.MatchesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matches")
    listOfMatchAdapter.toJson(writer, value_.matches)
    writer.endObject()
  }
}
