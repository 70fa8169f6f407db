/*
 * Reads and writes MoveInData as a JSON object whose only recognised key is "move". The Move value
 * itself is parsed and written by an adapter that Moshi supplies for Move. fromJson skips any
 * other names and accepts repeated "move" keys, keeping the last one. A missing or null move is an
 * error, and toJson always emits the single field.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MoveInDataJsonAdapter(moshi: Moshi) : JsonAdapter<MoveInData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("move")

  private val moveAdapter: JsonAdapter<Move> = moshi.adapter(Move::class.java, emptySet(), "move")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MoveInData").append(')') }

  override fun fromJson(reader: JsonReader): MoveInData {
    var move: Move? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "move", the only entry in options, and -1 covers every other name.
      when (reader.selectName(options)) {
        0 -> {
          move = moveAdapter.fromJson(reader)
          // Catches an explicit "move": null, which is reported differently from an absent key.
          if (move == null) {
            throw Util.unexpectedNull("move", "move", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only an object that never contained "move" reaches this throw, for example {} or
    // {"other":1}.
    if (move == null) {
      throw Util.missingProperty("move", "move", reader)
    }
    return MoveInData(
        move = move,
    )
  }

  override fun toJson(writer: JsonWriter, value_: MoveInData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("move")
    moveAdapter.toJson(writer, value_.move)
    writer.endObject()
  }
}
