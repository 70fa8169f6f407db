/*
 * Converts between a JSON object and RemoteMatchApi.AcceptMatchData with Moshi. fromJson reads
 * keys in any order into local nullable slots, then builds the object once the closing brace is
 * consumed. It throws if matchId or round is missing or null, while jewelPrice may stay null.
 * toJson writes the three keys in a fixed order and rejects a null value.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteMatchApi_AcceptMatchDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RemoteMatchApi.AcceptMatchData>() {
  /**
   * The position in this list is what selectName returns: matchId gives 0, round gives 1 and
   * jewelPrice gives 2, while any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("matchId", "round", "jewelPrice")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "matchId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "round")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "jewelPrice")

  /**
   * Capacity 52 is the exact length of the text built here: 21 for the prefix, 30 for the class
   * name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.AcceptMatchData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteMatchApi.AcceptMatchData {
    var matchId: String? = null
    var round: Int? = null
    var jewelPrice: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
            "matchId", reader)
        1 -> round = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("round", "round",
            reader)
        // An absent key and an explicit null both leave jewelPrice null, and if the key repeats,
        // the last value wins.
        2 -> jewelPrice = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteMatchApi.AcceptMatchData(
        matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
        round = round ?: throw Util.missingProperty("round", "round", reader),
        jewelPrice = jewelPrice,
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.AcceptMatchData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matchId")
    stringAdapter.toJson(writer, value_.matchId)
    writer.name("round")
    intAdapter.toJson(writer, value_.round)
    writer.name("jewelPrice")
    nullableIntAdapter.toJson(writer, value_.jewelPrice)
    writer.endObject()
  }
}
