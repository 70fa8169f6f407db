/*
 * Reads and writes PuzzleGameStatus as a JSON object, delegating each field to an adapter taken
 * once from the given Moshi instance. On read, names are matched by their index in a fixed list
 * and unknown names are skipped. A missing or null required field raises an error. On write, all
 * four fields are emitted in a fixed order.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PuzzleGameStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PuzzleGameStatus>() {
  /**
   * The index order here must match the when branches in fromJson: 0 is userId, 1 is gameId, 2 is
   * entitlement and 3 is rewards.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "gameId",
      "entitlement", "rewards")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val nullableLeagueEntitlementAdapter: JsonAdapter<LeagueEntitlement?> =
      moshi.adapter(LeagueEntitlement::class.java, emptySet(), "entitlement")

  /**
   * javaObjectType gives the boxed Long, because type arguments of the parameterized Map cannot be
   * primitive.
   */
  private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
      Long::class.javaObjectType), emptySet(), "rewards")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PuzzleGameStatus").append(')')
  }

  override fun fromJson(reader: JsonReader): PuzzleGameStatus {
    var userId: String? = null
    var gameId: String? = null
    var entitlement: LeagueEntitlement? = null
    var rewards: Map<Asset, Long>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)
        1 -> gameId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId",
            "gameId", reader)
        // There is no null check here, so an explicit null or an absent key leaves entitlement
        // null.
        2 -> entitlement = nullableLeagueEntitlementAdapter.fromJson(reader)
        3 -> rewards = mapOfAssetLongAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rewards",
            "rewards", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked only after the object ends, so an absent key reports a missing
    // property rather than an unexpected null.
    return PuzzleGameStatus(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
        entitlement = entitlement,
        rewards = rewards ?: throw Util.missingProperty("rewards", "rewards", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: PuzzleGameStatus?) {
    // A null value is rejected here, and callers that need null output must wrap the adapter with
    // nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value.userId)
    writer.name("gameId")
    stringAdapter.toJson(writer, value.gameId)
    writer.name("entitlement")
    nullableLeagueEntitlementAdapter.toJson(writer, value.entitlement)
    writer.name("rewards")
    mapOfAssetLongAdapter.toJson(writer, value.rewards)
    writer.endObject()
  }
}
