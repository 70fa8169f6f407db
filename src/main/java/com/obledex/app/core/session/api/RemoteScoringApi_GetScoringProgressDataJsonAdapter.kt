/*
 * Converts GetScoringProgressData to and from a JSON object with one key, queries. The collection
 * under that key is handled by the adapter Moshi supplies for Collection<ScoringProgressQuery>.
 * fromJson accepts keys in any order and skips unknown ones. A missing or null queries value ends
 * in an exception, and so does passing null to toJson.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteScoringApi_GetScoringProgressDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteScoringApi.GetScoringProgressData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("queries")

  /**
   * The empty set means no qualifier annotations, and "queries" names the field that the
   * delegate's errors refer to.
   */
  private val collectionOfScoringProgressQueryAdapter:
      JsonAdapter<Collection<ScoringProgressQuery>> = moshi.adapter(Types.newParameterizedType(Collection::class.java,
      ScoringProgressQuery::class.java), emptySet(), "queries")

  /**
   * The capacity of 61 is the exact length of the built text: 20 + 1 + 39 + 1 characters.
   */
  public override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter")
      append('(').append("RemoteScoringApi.GetScoringProgressData").append(')')
    }

  public override fun fromJson(reader: JsonReader): RemoteScoringApi.GetScoringProgressData {
    var queries: Collection<ScoringProgressQuery>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for queries and -1 for any other name. If queries appears twice, the
      // last value is kept.
      when (reader.selectName(options)) {
        0 -> queries = collectionOfScoringProgressQueryAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("queries", "queries", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteScoringApi.GetScoringProgressData(
      queries = queries ?: throw Util.missingProperty("queries", "queries", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteScoringApi.GetScoringProgressData?)
      {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("queries")
    collectionOfScoringProgressQueryAdapter.toJson(writer, value_.queries)
    writer.endObject()
  }
}
