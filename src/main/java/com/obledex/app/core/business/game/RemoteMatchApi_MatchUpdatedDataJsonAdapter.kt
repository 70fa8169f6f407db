/*
 * Converts a match-updated payload between JSON and RemoteMatchApi.MatchUpdatedData, reading and
 * writing one required "match" object through Moshi's Match adapter.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Match
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteMatchApi_MatchUpdatedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteMatchApi.MatchUpdatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("match")

  private val matchAdapter: JsonAdapter<Match> = moshi.adapter(Match::class.java, emptySet(),
      "match")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.MatchUpdatedData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteMatchApi.MatchUpdatedData {
    var match: Match? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is "match"; a duplicate key replaces the earlier value, and a JSON null fails at
        // once rather than being kept.
        0 -> match = matchAdapter.fromJson(reader) ?: throw Util.unexpectedNull("match", "match",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching here without a "match" key throws a missing-property error.
    return RemoteMatchApi.MatchUpdatedData(
        match = match ?: throw Util.missingProperty("match", "match", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.MatchUpdatedData?) {
    // A null value is refused; callers that need to write JSON null must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("match")
    matchAdapter.toJson(writer, value_.match)
    writer.endObject()
  }
}
