/*
 * Converts RemoteMatchApi.GetPoolMatchesData to and from a JSON object whose only key,
 * "selectors", holds a collection of PoolMatchSelector values, each handled by the adapter Moshi
 * supplies for that type. No presence mask is kept, so fromJson always calls the constructor
 * directly, and an absent key and an explicit null both leave selectors null.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class RemoteMatchApi_GetPoolMatchesDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteMatchApi.GetPoolMatchesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("selectors")

  private val nullableCollectionOfPoolMatchSelectorAdapter: JsonAdapter<Collection<RemoteMatchApi.PoolMatchSelector>?>
      = moshi.adapter<Collection<RemoteMatchApi.PoolMatchSelector>?>(Types.newParameterizedType(Collection::class.java,
      RemoteMatchApi.PoolMatchSelector::class.java), emptySet(), "selectors")

  override fun toString(): String =
      buildString(55) {
          append("GeneratedJsonAdapter(").append("RemoteMatchApi.GetPoolMatchesData").append(')')
        }

  override fun fromJson(reader: JsonReader): RemoteMatchApi.GetPoolMatchesData {
    reader.beginObject()
    var selectors: Collection<RemoteMatchApi.PoolMatchSelector>? = null
    while (reader.hasNext()) {
      // selectName returns the index of the matched name in options (here only 0), or -1 for any
      // other key. For -1 both the name and the value are skipped, so unknown fields are
      // tolerated.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          selectors = nullableCollectionOfPoolMatchSelectorAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    return RemoteMatchApi.GetPoolMatchesData(
      selectors = selectors
      )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.GetPoolMatchesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectors")
    nullableCollectionOfPoolMatchSelectorAdapter.toJson(writer, value_.selectors)
    writer.endObject()
  }
}
