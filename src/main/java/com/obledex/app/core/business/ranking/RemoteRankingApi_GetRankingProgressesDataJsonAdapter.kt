/*
 * Reads and writes the request body carrying ranking-progress queries as a JSON object with one
 * "queries" key, using Moshi. fromJson walks the object's names and passes the "queries" value to
 * a collection adapter that is looked up once from the Moshi instance. It skips every other name.
 * toJson writes that same key with the same adapter. Reading fails unless "queries" is present and
 * non-null.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteRankingApi_GetRankingProgressesDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteRankingApi.GetRankingProgressesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("queries")

  private val collectionOfRankingProgressQueryAdapter: JsonAdapter<Collection<RankingProgressQuery>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, RankingProgressQuery::class.java),
      emptySet(), "queries")

  /**
   * The capacity 63 is the exact length of the result: 21 for the prefix, 41 for the type name and
   * 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("RemoteRankingApi.GetRankingProgressesData").append(')') }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): RemoteRankingApi.GetRankingProgressesData {
    var queries: Collection<RankingProgressQuery>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          queries = collectionOfRankingProgressQueryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("queries",
              "queries", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If "queries" appeared more than once, the last value wins; if it never appeared, queries is
    // still null and missingProperty throws.
    return RemoteRankingApi.GetRankingProgressesData(
        queries = queries ?: throw Util.missingProperty("queries", "queries", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteRankingApi.GetRankingProgressesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("queries")
    collectionOfRankingProgressQueryAdapter.toJson(writer, value_.queries)
    writer.endObject()
  }
}
