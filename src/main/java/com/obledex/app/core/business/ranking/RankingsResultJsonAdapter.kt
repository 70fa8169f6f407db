/*
 * Converts RankingsResult to and from a JSON object with an optional id and a required rankings
 * list, skipping unknown keys.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RankingsResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RankingsResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "rankings")

  /**
   * Nullable adapter, so an absent id and an explicit JSON null both yield a null id.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val listOfLeaderboardEntryAdapter: JsonAdapter<List<LeaderboardEntry>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LeaderboardEntry::class.java),
      emptySet(), "rankings")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("RankingsResult").append(')') }

  override fun fromJson(reader: JsonReader): RankingsResult {
    var id: String? = null
    var rankings: List<LeaderboardEntry>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = nullableStringAdapter.fromJson(reader)
        // An explicit null for rankings is rejected at once, while a missing key is only detected
        // after the whole object is read.
        1 -> {
          rankings = listOfLeaderboardEntryAdapter.fromJson(reader)
          if (rankings == null) {
              throw Util.unexpectedNull("rankings", "rankings", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The elvis throws missingProperty when no rankings key appeared, so a result always carries a
    // list, possibly empty.
    return RankingsResult(
        id = id,
        rankings = rankings ?: throw Util.missingProperty("rankings", "rankings", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RankingsResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // id is written even when null; whether the name then appears depends on the writer's
    // serializeNulls setting.
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("rankings")
    listOfLeaderboardEntryAdapter.toJson(writer, value_.rankings)
    writer.endObject()
  }
}
