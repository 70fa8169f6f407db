/*
 * Converts ChatMessagePayload.Congratulation to and from a JSON object of four fields. fromJson
 * collects the values in any order, skips unknown names and then calls the constructor directly,
 * without a mask. challengeId, gamePackageId and rank are required, while points may be absent or
 * null. toJson writes the four names in a fixed order.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChatMessagePayload_CongratulationJsonAdapter(moshi: Moshi) :
    JsonAdapter<ChatMessagePayload.Congratulation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("challengeId", "gamePackageId",
      "rank", "points")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "challengeId")

  /**
   * Uses the primitive int adapter, so a JSON null for rank cannot be stored and is reported
   * instead.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "rank")

  /**
   * Uses the boxed Int type so that points can hold JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "points")

  /**
   * The buffer capacity 55 is the exact length of the label.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("ChatMessagePayload.Congratulation").append(')') }

  override fun fromJson(reader: JsonReader): ChatMessagePayload.Congratulation {
    var challengeId: String? = null
    var gamePackageId: String? = null
    var rank: Int? = null
    var points: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> challengeId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("challengeId",
            "challengeId", reader)
        1 -> gamePackageId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("gamePackageId", "gamePackageId", reader)
        // rank is checked twice: an explicit null throws here, and an absent rank throws when the
        // object is built.
        2 -> rank = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rank", "rank", reader)
        // There is no null check, so a missing points field and a JSON null both end up as null.
        3 -> points = nullableIntAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // If a name appears more than once in the JSON, the last value read is the one used here.
    return ChatMessagePayload.Congratulation(
        challengeId = challengeId ?: throw Util.missingProperty("challengeId", "challengeId",
            reader),
        gamePackageId = gamePackageId ?: throw Util.missingProperty("gamePackageId",
            "gamePackageId", reader),
        rank = rank ?: throw Util.missingProperty("rank", "rank", reader),
        points = points,
    )
  }

  /**
   * A null payload throws rather than being written as JSON null; use nullSafe() for that case.
   */
  override fun toJson(writer: JsonWriter, value_: ChatMessagePayload.Congratulation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("challengeId")
    stringAdapter.toJson(writer, value_.challengeId)
    writer.name("gamePackageId")
    stringAdapter.toJson(writer, value_.gamePackageId)
    writer.name("rank")
    intAdapter.toJson(writer, value_.rank)
    writer.name("points")
    nullableIntAdapter.toJson(writer, value_.points)
    writer.endObject()
  }
}
