/*
 * Converts RemoteMatchApi.MatchAcceptedData to and from a JSON object with a string "matchId" and
 * an integer "round". Both are mandatory: fromJson throws when either arrives as JSON null or is
 * still absent when the object ends. With no optional properties, it always builds the result with
 * the direct constructor. Unknown keys are skipped, and toJson writes exactly the two keys in a
 * fixed order.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteMatchApi_MatchAcceptedDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteMatchApi.MatchAcceptedData>() {
  /**
   * The branch indices below follow this order: 0 is matchId and 1 is round.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "matchId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "round")

  override fun toString(): String =
      buildString(54) {
          append("GeneratedJsonAdapter(").append("RemoteMatchApi.MatchAcceptedData").append(')') 
        }

  override fun fromJson(reader: JsonReader): RemoteMatchApi.MatchAcceptedData {
    reader.beginObject()
    var matchId: String? = null
    var round: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          matchId = stringAdapter.fromJson(reader)
          // Util.unexpectedNull reports a key that is present but holds null, while
          // Util.missingProperty below reports a key that never appeared. Each names the property
          // and receives the reader for its location.
          if (matchId == null) {
            throw Util.unexpectedNull("matchId", "matchId", reader)
          }
        }
        1 -> {
          round = intAdapter.fromJson(reader)
          if (round == null) {
            throw Util.unexpectedNull("round", "round", reader)
          }
        }
      }
    }
    reader.endObject()
    // No mask or reflection is needed here, because every constructor argument has already been
    // checked as non-null.
    return RemoteMatchApi.MatchAcceptedData(
      matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
      round = round ?: throw Util.missingProperty("round", "round", reader)
      )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.MatchAcceptedData?) {
    // A null value is refused outright instead of being written as a JSON null.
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
