/*
 * Maps a JSON object to and from RemoteMatchApi.AcknowledgeMoveData. All three keys are required.
 * fromJson collects them in any order and skips unknown ones. After endObject it throws
 * missingProperty for any absent key, while an explicit null throws unexpectedNull at once. The
 * acknowledgement value goes to whatever adapter the Moshi instance supplies for Acknowledgement,
 * and toJson writes matchId, round and acknowledgement in that order.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Acknowledgement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteMatchApi_AcknowledgeMoveDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteMatchApi.AcknowledgeMoveData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round",
      "acknowledgement")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "matchId")

  /**
   * This adapter is looked up for the primitive int type, so a number with a fraction or outside
   * Int range makes reading fail rather than truncate.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "round")

  private val acknowledgementAdapter: JsonAdapter<Acknowledgement> =
      moshi.adapter(Acknowledgement::class.java, emptySet(), "acknowledgement")

  /**
   * 56 is the exact text length: 21 for the prefix, 34 for the class name and 1 for the
   * parenthesis.
   */
  public override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.AcknowledgeMoveData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteMatchApi.AcknowledgeMoveData {
    var matchId: String? = null
    var round: Int? = null
    var acknowledgement: Acknowledgement? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
            "matchId", reader)
        1 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round", "round",
            reader)
        // Duplicate keys are not rejected, so a later acknowledgement overwrites an earlier one.
        2 -> acknowledgement = acknowledgementAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("acknowledgement", "acknowledgement", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteMatchApi.AcknowledgeMoveData(
        matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
        round = round ?: throw Util.missingProperty("round", "round", reader),
        acknowledgement = acknowledgement ?: throw Util.missingProperty("acknowledgement",
            "acknowledgement", reader),
    )
  }

  /**
   * A null value throws here, so callers that need null output must wrap this adapter with
   * nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.AcknowledgeMoveData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchId")
    stringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    intAdapter.toJson(writer, value_.round)
    writer.name("acknowledgement")
    acknowledgementAdapter.toJson(writer, value_.acknowledgement)
    writer.endObject()
  }
}
