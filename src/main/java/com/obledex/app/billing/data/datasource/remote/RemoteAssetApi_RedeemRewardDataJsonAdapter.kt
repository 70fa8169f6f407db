/*
 * Maps a JSON object carrying one "rewardId" string to RemoteAssetApi.RedeemRewardData and back.
 * Reading matches names through a one-entry options table, reads the value with Moshi's String
 * adapter, and discards other keys with their values. Writing emits only "rewardId". A null or
 * missing rewardId throws, so a returned object always holds a non-null id.
 */
package com.obledex.app.billing.data.datasource.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteAssetApi_RedeemRewardDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RemoteAssetApi.RedeemRewardData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rewardId")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "rewardId")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteAssetApi.RedeemRewardData)"

  override fun fromJson(reader: JsonReader): RemoteAssetApi.RedeemRewardData {
    var rewardId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here throws with the reader's path; a repeated key overwrites the earlier
        // id.
        0 -> rewardId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardId",
            "rewardId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // On -1, selectName has not consumed the name, so the name is skipped before its value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-key check runs only after endObject, so the whole object is consumed first.
    return RemoteAssetApi.RedeemRewardData(
        rewardId = rewardId ?: throw Util.missingProperty("rewardId", "rewardId", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.RedeemRewardData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rewardId")
    stringAdapter.toJson(writer, value_.rewardId)
    writer.endObject()
  }
}
