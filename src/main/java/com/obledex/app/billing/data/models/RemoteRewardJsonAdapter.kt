/*
 * Reads and writes RemoteReward as a JSON object with the keys "rewardId", "assets" and
 * "validity". Each field is delegated to its own adapter, built once from the Moshi instance.
 * fromJson collects the three values in any order, skips unknown keys, and rejects explicit nulls
 * as soon as they are read. Absent keys are rejected after the object closes. toJson always writes
 * the three keys in that fixed order.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.RewardValidity
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteRewardJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteReward>() {
  /**
   * The order here sets the indices 0, 1 and 2 used in fromJson's when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rewardId", "assets", "validity")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "rewardId")

  /**
   * Int is passed as its boxed class because a parameterized map type cannot hold a primitive
   * argument.
   */
  private val mapOfAssetIntAdapter: JsonAdapter<Map<Asset, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
      Int::class.javaObjectType), emptySet(), "assets")

  private val rewardValidityAdapter: JsonAdapter<RewardValidity> =
      moshi.adapter(RewardValidity::class.java, emptySet(), "validity")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteReward)"

  override fun fromJson(reader: JsonReader): RemoteReward {
    var rewardId: String? = null
    var assets: Map<Asset, Int>? = null
    var validity: RewardValidity? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> rewardId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewardId",
            "rewardId", reader)
        // A null "assets" value throws; an empty object {} is accepted and gives an empty map.
        1 -> assets = mapOfAssetIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assets",
            "assets", reader)
        2 -> validity = rewardValidityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("validity",
            "validity", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The fields are checked in order, so the first absent one is reported: for
    // {"assets":{},"validity":...}, the error names rewardId.
    return RemoteReward(
        rewardId = rewardId ?: throw Util.missingProperty("rewardId", "rewardId", reader),
        assets = assets ?: throw Util.missingProperty("assets", "assets", reader),
        validity = validity ?: throw Util.missingProperty("validity", "validity", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteReward?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options table, whatever order they had when read.
    writer.beginObject()
    writer.name("rewardId")
    stringAdapter.toJson(writer, value_.rewardId)
    writer.name("assets")
    mapOfAssetIntAdapter.toJson(writer, value_.assets)
    writer.name("validity")
    rewardValidityAdapter.toJson(writer, value_.validity)
    writer.endObject()
  }
}
