/*
 * Converts a match player's JSON object to and from MatchResult.PlayerPayload. fromJson reads each
 * known name through one of four delegate adapters taken from the Moshi instance and records in a
 * bitmask which defaulted parameters were seen. It then builds the object with the plain
 * constructor when all of them were seen, or with a cached reflective constructor that fills in
 * the rest. toJson writes all seven fields in a fixed order.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.business.chat.ChatMessagePayload.MatchResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatMessagePayload_MatchResult_PlayerPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChatMessagePayload.MatchResult.PlayerPayload>() {
  /**
   * The order here fixes the indices selectName returns, from userId at 0 through scoreSum at 6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "rank", "quit",
      "timeout", "score", "winCount", "scoreSum")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  /**
   * Shared by rank and score, the only fields where a JSON null is kept rather than rejected.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "rank")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "quit")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "winCount")

  /**
   * Holds the reflective constructor after its first lookup; concurrent first calls may each look
   * it up and store an equal one.
   */
  @Volatile
  private var constructorRef: Constructor<MatchResult.PlayerPayload>? = null

  override fun toString(): String = buildString(capacity = 66) {
      append("GeneratedJsonAdapter(").append("ChatMessagePayload.MatchResult.PlayerPayload")
          .append(')')
  }

  override fun fromJson(reader: JsonReader): MatchResult.PlayerPayload {
    var userId: String? = null
    var rank: Int? = null
    // Non-null placeholders are needed because these slots are primitive in the reflective
    // constructor, which cannot take null; when the name is absent, its mask bit stays set and the
    // default is used instead.
    var quit: Boolean? = false
    var timeout: Boolean? = false
    var score: Int? = null
    var winCount: Int? = 0
    var scoreSum: Int? = 0
    // Bits 1 to 6 track rank through scoreSum, and a set bit means the name was not read; bit 0 is
    // never cleared because userId has no default.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
              reader)
        }

        1 -> {
          rank = nullableIntAdapter.fromJson(reader)
          // A repeated name overwrites the value and clears the same bit again.
          mask = mask and 0xfffffffd.toInt()
        }

        2 -> {
          quit = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quit", "quit", reader)
          mask = mask and 0xfffffffb.toInt()
        }

        3 -> {
          timeout = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeout",
              "timeout", reader)
          mask = mask and 0xfffffff7.toInt()
        }

        4 -> {
          score = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }

        5 -> {
          winCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("winCount", "winCount",
              reader)
          mask = mask and 0xffffffdf.toInt()
        }

        6 -> {
          scoreSum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scoreSum", "scoreSum",
              reader)
          mask = mask and 0xffffffbf.toInt()
        }

        else -> {
        }
      }
    }
    reader.endObject()
    // Only bit 0 and bits 7 and up remain set, which happens only when all six defaulted names
    // were read.
    if (mask == 0xffffff81.toInt()) {
      // All parameters with reflection default values are present.
      return MatchResult.PlayerPayload(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        rank = rank,
        quit = quit as Boolean,
        timeout = timeout as Boolean,
        score = score,
        winCount = winCount as Int,
        scoreSum = scoreSum as Int,
      )
    }
    // Reflection with all or a mix of non-optional and optional parameters.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<MatchResult.PlayerPayload> = this.constructorRef ?:
        MatchResult.PlayerPayload::class.java.getDeclaredConstructor(String::class.java,
        Int::class.javaObjectType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
        Int::class.javaObjectType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // Example: {"userId":"a","rank":2} leaves mask 0xfffffffd, so quit, timeout, score, winCount
    // and scoreSum take their defaults; the final null fills the marker parameter.
    return localConstructor.newInstance(
        userId ?: throw Util.missingProperty("userId", "userId", reader),
        rank,
        quit,
        timeout,
        score,
        winCount,
        scoreSum,
        mask,
        null
    )
  }

  /**
   * Whether a null rank or score appears in the output depends on the writer's serializeNulls
   * setting.
   */
  override fun toJson(writer: JsonWriter, value_: MatchResult.PlayerPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("rank")
    nullableIntAdapter.toJson(writer, value_.rank)
    writer.name("quit")
    booleanAdapter.toJson(writer, value_.quit)
    writer.name("timeout")
    booleanAdapter.toJson(writer, value_.timeout)
    writer.name("score")
    nullableIntAdapter.toJson(writer, value_.score)
    writer.name("winCount")
    intAdapter.toJson(writer, value_.winCount)
    writer.name("scoreSum")
    intAdapter.toJson(writer, value_.scoreSum)
    writer.endObject()
  }
}
