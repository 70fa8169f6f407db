/*
 * Converts between a JSON object with a single "holding" key and
 * RemoteAssetApi.HoldingUpdatedData. The nested value is handed to a Holding adapter taken from
 * the Moshi instance at construction. Reading walks the object's names, keeps the value matched to
 * "holding" and discards every other key. A null or absent holding throws, so a built result
 * always carries one.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.domain.models.Holding
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteAssetApi_HoldingUpdatedDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteAssetApi.HoldingUpdatedData>() {
    /**
     * Index 0 of this table is "holding"; selectName returns that index on a match and -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("holding")
  private val holdingAdapter: JsonAdapter<Holding> = moshi.adapter(Holding::class.java,
      emptySet(), "holding")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteAssetApi.HoldingUpdatedData)"

  override fun fromJson(reader: JsonReader): RemoteAssetApi.HoldingUpdatedData {
    var holding: Holding? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "holding" appears twice, the later value replaces the earlier one; a JSON null throws
        // at once instead of being stored.
        0 -> holding = holdingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("holding",
            "holding", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteAssetApi.HoldingUpdatedData(
        holding = holding ?: throw Util.missingProperty("holding", "holding", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.HoldingUpdatedData?) {
    if (value_ == null) {
      // This adapter does not write nulls itself; a nullable value needs the nullSafe wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("holding")
    holdingAdapter.toJson(writer, value_.holding)
    writer.endObject()
  }
}
