/*
 * Converts a move submission to and from a JSON object with four required keys, "matchId",
 * "round", "move" and "acknowledgement", handing each value to an adapter from the supplied Moshi.
 * fromJson reads keys in any order into nullable locals and skips unknown ones. It builds the
 * result only after the object closes, when every field can be checked for presence. toJson writes
 * the four keys in a fixed order under the same names fromJson reads.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.RemoteMatchApi.ProcessMoveData
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteMatchApi_ProcessMoveDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProcessMoveData>() {
  /**
   * The order of these names fixes the indices 0 to 3 matched in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "move",
      "acknowledgement")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "matchId")

  /**
   * The primitive int adapter means "round" must be a JSON number that fits in an Int.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "round")

  private val moveAdapter: JsonAdapter<Move> = moshi.adapter(Move::class.java, emptySet(), "move")

  private val acknowledgementAdapter: JsonAdapter<Acknowledgement> =
      moshi.adapter(Acknowledgement::class.java, emptySet(), "acknowledgement")

  public override fun fromJson(reader: JsonReader): ProcessMoveData {
    var matchId: String? = null
    // The value is boxed so that null can stand for a key that was never read.
    var round: Int? = null
    var move: Move? = null
    var acknowledgement: Acknowledgement? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Each required field fails in one of two ways: an explicit JSON null fails here during
        // reading, and an absent key fails after endObject.
        0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
            "matchId", reader)
        1 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round", "round",
            reader)
        2 -> move = moveAdapter.fromJson(reader) ?: throw Util.unexpectedNull("move", "move", reader)
        3 -> acknowledgement = acknowledgementAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("acknowledgement", "acknowledgement", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A duplicated key keeps its last value. An object holding matchId, round and move but no
    // acknowledgement fails here, naming acknowledgement.
    return ProcessMoveData(
        matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
        round = round ?: throw Util.missingProperty("round", "round", reader),
        move = move ?: throw Util.missingProperty("move", "move", reader),
        acknowledgement = acknowledgement ?: throw Util.missingProperty("acknowledgement",
            "acknowledgement", reader)
    )
  }

  /**
   * A null value_ is rejected, so callers that may pass null must wrap this adapter with nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: ProcessMoveData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchId")
    stringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    intAdapter.toJson(writer, value_.round)
    writer.name("move")
    moveAdapter.toJson(writer, value_.move)
    writer.name("acknowledgement")
    acknowledgementAdapter.toJson(writer, value_.acknowledgement)
    writer.endObject()
  }

  /**
   * The capacity of 52 equals the result's length: 21 + 30 + 1 characters.
   */
  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.ProcessMoveData").append(')')
  }
}
