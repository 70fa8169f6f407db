/*
 * Reads and writes RemoteMatchApi.AcknowledgeResultData as a JSON object holding matchId and
 * round, both required. fromJson skips unrecognised keys with skipName and skipValue, so extra
 * fields do not fail parsing. It checks for missing keys only after the whole object is read.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteMatchApi_AcknowledgeResultDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteMatchApi.AcknowledgeResultData>() {
  /**
   * selectName returns 0 for matchId, 1 for round and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "matchId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "round")

  /**
   * 58 characters: 21 for the prefix, 36 for the class name and 1 for the parenthesis, so the
   * builder never has to grow.
   */
  public override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.AcknowledgeResultData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteMatchApi.AcknowledgeResultData {
    var matchId: String? = null
    var round: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
            "matchId", reader)
        1 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round", "round",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Missing-key errors are raised only after this point, so a null for a present key has already
    // failed earlier through unexpectedNull.
    reader.endObject()
    return RemoteMatchApi.AcknowledgeResultData(
        matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
        round = round ?: throw Util.missingProperty("round", "round", reader),
    )
  }

  /**
   * Keys are written in the fixed order matchId then round, whatever order they had on input.
   */
  public override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.AcknowledgeResultData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchId")
    stringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    intAdapter.toJson(writer, value_.round)
    writer.endObject()
  }
}
