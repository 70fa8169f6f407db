/*
 * Reads and writes GetScoringsData as a JSON object whose only key, queries, holds a collection.
 * The elements are handed to Moshi's adapter for Collection<ScoringQuery>. Reading ignores unknown
 * keys and throws when queries is null or absent. Writing always emits queries and refuses a null
 * value.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteScoringApi_GetScoringsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteScoringApi.GetScoringsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("queries")

  private val collectionOfScoringQueryAdapter: JsonAdapter<Collection<ScoringQuery>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, ScoringQuery::class.java),
      emptySet(), "queries")

  /**
   * 54 characters, counted as 20 for the prefix, 2 for the parentheses and 32 for the class name.
   */
  public override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter")
      append('(').append("RemoteScoringApi.GetScoringsData").append(')')
    }

  public override fun fromJson(reader: JsonReader): RemoteScoringApi.GetScoringsData {
    var queries: Collection<ScoringQuery>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails right away with the key named in the error instead of reaching the
        // data class.
        0 -> queries = collectionOfScoringQueryAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("queries", "queries", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // queries can only be null here if the key never appeared, because a JSON null already threw
    // inside the loop.
    return RemoteScoringApi.GetScoringsData(
      queries = queries ?: throw Util.missingProperty("queries", "queries", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteScoringApi.GetScoringsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("queries")
    collectionOfScoringQueryAdapter.toJson(writer, value_.queries)
    writer.endObject()
  }
}
