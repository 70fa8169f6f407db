/*
 * Converts a quit-match request to and from a JSON object. In it, "matchId", "round" and "reason"
 * are required, while "nextMatchId" and "description" may be absent or null. fromJson reads keys
 * in any order into nullable locals, skips unknown ones, and checks the required fields only once
 * the object has closed. toJson writes all five keys in a fixed order.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.RemoteMatchApi.QuitMatchData
import com.obledex.app.core.business.game.RemoteMatchApi.QuitReason
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteMatchApi_QuitMatchDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<QuitMatchData>() {
  /**
   * The position of each name is the index selectName returns for it, matching branches 0 to 4
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "reason",
      "nextMatchId", "description")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "matchId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "round")

  /**
   * QuitReason conversion is left to whatever adapter Moshi supplies for that type.
   */
  private val quitReasonAdapter: JsonAdapter<QuitReason> = moshi.adapter(QuitReason::class.java,
      emptySet(), "reason")

  /**
   * One instance serves both optional strings, nextMatchId and description.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nextMatchId")

  public override fun fromJson(reader: JsonReader): QuitMatchData {
    var matchId: String? = null
    var round: Int? = null
    var reason: QuitReason? = null
    var nextMatchId: String? = null
    var description: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For the required fields, an explicit JSON null fails at this point, before the rest of
        // the object is read.
        0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
            "matchId", reader)
        1 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round", "round",
            reader)
        2 -> reason = quitReasonAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason",
            "reason", reader)
        // For the optional fields, a null value and an absent key both leave the local null, and
        // it reaches the constructor unchanged.
        3 -> nextMatchId = nullableStringAdapter.fromJson(reader)
        4 -> description = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key fails here; for example, an object with only matchId and reason fails
    // on round.
    return QuitMatchData(
        matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
        round = round ?: throw Util.missingProperty("round", "round", reader),
        reason = reason ?: throw Util.missingProperty("reason", "reason", reader),
        nextMatchId = nextMatchId,
        description = description
    )
  }

  public override fun toJson(writer: JsonWriter, value_: QuitMatchData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchId")
    stringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    intAdapter.toJson(writer, value_.round)
    writer.name("reason")
    quitReasonAdapter.toJson(writer, value_.reason)
    // Null optional values are passed to the writer as null, and whether the key then appears in
    // the output depends on the writer's serializeNulls setting.
    writer.name("nextMatchId")
    nullableStringAdapter.toJson(writer, value_.nextMatchId)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.endObject()
  }

  /**
   * The capacity of 50 is the exact length of the result: 21 + 28 + 1 characters.
   */
  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.QuitMatchData").append(')')
  }
}
