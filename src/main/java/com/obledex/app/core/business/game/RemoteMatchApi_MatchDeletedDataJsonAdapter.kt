/*
 * Converts RemoteMatchApi.MatchDeletedData to and from JSON, with a required string "matchId" and
 * a nullable "round" that the class can default. mask0 records whether "round" was seen, and
 * fromJson then uses either the plain constructor or a cached reflective constructor that fills in
 * the default for round.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteMatchApi_MatchDeletedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteMatchApi.MatchDeletedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "matchId")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "round")

  /**
   * Looked up on the first read that lacks "round" and reused afterwards; volatile makes the
   * stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<RemoteMatchApi.MatchDeletedData>? = null

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.MatchDeletedData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteMatchApi.MatchDeletedData {
    var matchId: String? = null
    var round: Int? = null
    // Starts with every bit set, meaning every parameter takes its default; bit 1 stands for
    // round.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
            "matchId", reader)
        1 -> {
          round = nullableIntAdapter.fromJson(reader)
          // Clearing bit 1 marks round as given even when its JSON value was null, so an explicit
          // null replaces the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when "round" was read: -1 with bit 1 cleared is 0xfffffffd, so both values are
    // known and the plain constructor is used.
    if (mask0 == 0xfffffffd.toInt()) {
      return RemoteMatchApi.MatchDeletedData(
          matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
          round = round
      )
    }
    // Example: {"matchId": "m1"} leaves mask0 at -1, so this constructor gets round = null with
    // bit 1 set and uses round's declared default; the trailing null fills the marker parameter.
    val localConstructor = constructorRef ?:
        RemoteMatchApi.MatchDeletedData::class.java.getDeclaredConstructor(String::class.java,
        java.lang.Integer::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
        round,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.MatchDeletedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchId")
    stringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    nullableIntAdapter.toJson(writer, value_.round)
    writer.endObject()
  }
}
