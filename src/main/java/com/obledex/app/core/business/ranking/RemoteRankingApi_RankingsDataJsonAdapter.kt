/*
 * Handles the ranking results response body, a JSON object whose "results" key holds a list of
 * RankingsResult items. fromJson loops over the object's names, decodes "results" through a list
 * adapter built once from Moshi and skips the rest. toJson writes only that key.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteRankingApi_RankingsDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteRankingApi.RankingsData>() {
  /**
   * selectName returns 0 for "results" and -1 for any other name, which is what the when in
   * fromJson branches on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  private val listOfRankingsResultAdapter: JsonAdapter<List<RankingsResult>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RankingsResult::class.java), emptySet(),
      "results")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RemoteRankingApi.RankingsData").append(')') }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): RemoteRankingApi.RankingsData {
    var results: List<RankingsResult>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          results = listOfRankingsResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results",
              "results", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching here means endObject succeeded; a results value that is still null means the key
    // was absent, which throws.
    return RemoteRankingApi.RankingsData(
        results = results ?: throw Util.missingProperty("results", "results", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteRankingApi.RankingsData?) {
    // A null body throws rather than being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    listOfRankingsResultAdapter.toJson(writer, value_.results)
    writer.endObject()
  }
}
