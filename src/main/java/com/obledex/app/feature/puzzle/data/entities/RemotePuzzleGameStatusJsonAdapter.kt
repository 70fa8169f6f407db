/*
 * Converts RemotePuzzleGameStatus to and from a JSON object with the keys userId, gameId,
 * entitlement and rewards. Each value is handled by a Moshi adapter built once in the constructor.
 * Reading accepts the keys in any order, collecting them into local nullable variables before
 * building the object. Writing emits the four keys in a fixed order.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemotePuzzleGameStatusJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemotePuzzleGameStatus>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, so reordering
   * these strings would send values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "gameId",
      "entitlement", "rewards")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val nullableRemoteLeagueEntitlementAdapter: JsonAdapter<RemoteLeagueEntitlement?> =
      moshi.adapter(RemoteLeagueEntitlement::class.java, emptySet(), "entitlement")

  /**
   * Map values are requested as the boxed java.lang.Long type, since generic type arguments must
   * be object types.
   */
  private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
      java.lang.Long::class.javaObjectType), emptySet(), "rewards")

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("RemotePuzzleGameStatus").append(')') }

  public override fun fromJson(reader: JsonReader): RemotePuzzleGameStatus {
    var userId: String? = null
    var gameId: String? = null
    var entitlement: RemoteLeagueEntitlement? = null
    var rewards: Map<Asset, Long>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)
        1 -> gameId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameId",
            "gameId", reader)
        // Only entitlement may be null or absent, and in either case it stays null.
        2 -> entitlement = nullableRemoteLeagueEntitlementAdapter.fromJson(reader)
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
    // Required keys are checked only after the whole object is consumed. For example,
    // {"userId":"a","rewards":{}} fails here because gameId is missing.
    return RemotePuzzleGameStatus(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
        entitlement = entitlement,
        rewards = rewards ?: throw Util.missingProperty("rewards", "rewards", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemotePuzzleGameStatus?) {
    // This adapter rejects null rather than writing a JSON null, so callers must wrap it with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("gameId")
    stringAdapter.toJson(writer, value_.gameId)
    writer.name("entitlement")
    nullableRemoteLeagueEntitlementAdapter.toJson(writer, value_.entitlement)
    writer.name("rewards")
    mapOfAssetLongAdapter.toJson(writer, value_.rewards)
    writer.endObject()
  }
}
