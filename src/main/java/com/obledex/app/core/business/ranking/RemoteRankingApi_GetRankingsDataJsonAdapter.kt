/*
 * Converts the ranking request body to and from a JSON object whose only recognised key,
 * "queries", holds a collection of RankingsQuery items. Both directions share one collection
 * adapter, resolved from Moshi at construction. Parsing requires the key to be present with a
 * non-null value.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteRankingApi_GetRankingsDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteRankingApi.GetRankingsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("queries")

  /**
   * Types.newParameterizedType builds Collection<RankingsQuery> at runtime, and the empty
   * annotation set asks Moshi for its plain adapter with no qualifier.
   */
  private val collectionOfRankingsQueryAdapter: JsonAdapter<Collection<RankingsQuery>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, RankingsQuery::class.java),
      emptySet(), "queries")

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("RemoteRankingApi.GetRankingsData").append(')') }

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): RemoteRankingApi.GetRankingsData {
    var queries: Collection<RankingsQuery>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A literal JSON null is rejected here, so an explicit null and a missing key both fail,
          // but with different messages.
          queries = collectionOfRankingsQueryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("queries",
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
    return RemoteRankingApi.GetRankingsData(
        queries = queries ?: throw Util.missingProperty("queries", "queries", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteRankingApi.GetRankingsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("queries")
    collectionOfRankingsQueryAdapter.toJson(writer, value_.queries)
    writer.endObject()
  }
}
