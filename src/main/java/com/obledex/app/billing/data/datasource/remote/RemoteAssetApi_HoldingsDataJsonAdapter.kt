/*
 * Converts between JSON objects and RemoteAssetApi.HoldingsData, which holds one list of Holding
 * under "holdings". A list adapter taken from the given Moshi at construction handles each
 * Holding, so this class only walks the surrounding object. fromJson fills a nullable local while
 * it scans the keys. It builds the result after endObject and throws if the key never appeared.
 */
package com.obledex.app.billing.data.datasource.remote

import com.obledex.app.billing.domain.models.Holding
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteAssetApi_HoldingsDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteAssetApi.HoldingsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("holdings")

  private val listOfHoldingAdapter: JsonAdapter<List<Holding>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Holding::class.java), emptySet(),
      "holdings")

  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.HoldingsData").append(')')
  }

  public override fun fromJson(reader: JsonReader): RemoteAssetApi.HoldingsData {
    var holdings: List<Holding>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit null throws here. If the key appears twice, the later list wins, because
            // each match overwrites holdings.
            holdings = listOfHoldingAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("holdings", "holdings", reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteAssetApi.HoldingsData(
        holdings = holdings ?: throw Util.missingProperty("holdings", "holdings", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.HoldingsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("holdings")
    // toJson always writes the key, even for an empty list, giving {"holdings":[]}.
    listOfHoldingAdapter.toJson(writer, value_.holdings)
    writer.endObject()
  }
}
