/*
 * Reads and writes an object whose single key "poolMatches" holds a JSON array. Element conversion
 * is left to a List<PoolMatch> adapter from Moshi, and unknown keys are skipped on read.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.RemoteMatchApi.PoolMatchesData
import com.obledex.app.core.business.game.model.PoolMatch
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteMatchApi_PoolMatchesDataJsonAdapter(moshi: Moshi) : JsonAdapter<PoolMatchesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("poolMatches")

  /**
   * A parameterized type is used so that Moshi resolves a list adapter that hands each element to
   * the PoolMatch adapter.
   */
  private val listOfPoolMatchAdapter: JsonAdapter<List<PoolMatch>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PoolMatch::class.java), emptySet(),
      "poolMatches")

  public override fun fromJson(reader: JsonReader): PoolMatchesData {
    var poolMatches: List<PoolMatch>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A present key with a null value fails here, and a repeated key keeps the last list read.
        0 -> poolMatches = listOfPoolMatchAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("poolMatches", "poolMatches", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key fails here, so the result always has a non-null list; an empty JSON array
    // yields an empty list.
    return PoolMatchesData(
        poolMatches = poolMatches ?: throw Util.missingProperty("poolMatches", "poolMatches", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PoolMatchesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("poolMatches")
    listOfPoolMatchAdapter.toJson(writer, value_.poolMatches)
    writer.endObject()
  }

  /**
   * The capacity of 52 is the exact length of the result: 21 + 30 + 1 characters.
   */
  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RemoteMatchApi.PoolMatchesData").append(')')
  }
}
