/*
 * Parses and writes the response body that lists ranking progresses, as a JSON object with one
 * "progresses" array. Reading keeps only that key and passes its value to a List<RankingProgress>
 * adapter obtained from Moshi once; it discards everything else. Writing emits just that key. A
 * result is produced only when "progresses" was read and was not null.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteRankingApi_RankingProgressesDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteRankingApi.RankingProgressesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("progresses")

  private val listOfRankingProgressAdapter: JsonAdapter<List<RankingProgress>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RankingProgress::class.java), emptySet(),
      "progresses")

  /**
   * 60 matches the result length: 21 for the prefix, 38 for the type name and 1 for the
   * parenthesis.
   */
  override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("RemoteRankingApi.RankingProgressesData").append(')') }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): RemoteRankingApi.RankingProgressesData {
    var progresses: List<RankingProgress>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          progresses = listOfRankingProgressAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progresses",
              "progresses", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, so an unknown field of any shape
          // leaves the reader at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteRankingApi.RankingProgressesData(
        progresses = progresses ?: throw Util.missingProperty("progresses", "progresses", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteRankingApi.RankingProgressesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("progresses")
    listOfRankingProgressAdapter.toJson(writer, value_.progresses)
    writer.endObject()
  }
}
