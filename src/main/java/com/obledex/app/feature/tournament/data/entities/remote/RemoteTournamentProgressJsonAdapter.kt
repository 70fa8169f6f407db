/*
 * Moshi adapter that converts RemoteTournamentProgress to and from a JSON object keyed by its
 * seven property names. fromJson walks the object once and stores each value in a local variable,
 * chosen by the key's index in the options table, while skipping unknown keys. After endObject it
 * checks the required values and builds the object. toJson writes every property back out in
 * declaration order.
 */
package com.obledex.app.feature.tournament.data.entities.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteTournamentProgressJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteTournamentProgress>() {
  /**
   * selectName returns each key's position in this list, so the when branches 0 to 6 depend on
   * this exact order, and reordering one without the other sends values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "tournamentId", "eligible",
      "points", "canBuyOnFire", "matchStartCount", "pointsPerRun")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "eligible")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "points")

  /**
   * Both list adapters request the same List of boxed Int type, and only their declared Kotlin
   * nullability differs.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "matchStartCount")

  private val nullableListOfNullableIntAdapter: JsonAdapter<List<Int?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "pointsPerRun")

  public override fun toString(): String = "GeneratedJsonAdapter(RemoteTournamentProgress)"

  public override fun fromJson(reader: JsonReader): RemoteTournamentProgress {
    var userId: String? = null
    var tournamentId: String? = null
    var eligible: Boolean? = null
    var points: Int? = null
    // Starts as false so that a payload without canBuyOnFire still decodes, which matches the
    // constructor default.
    var canBuyOnFire: Boolean? = false
    var matchStartCount: List<Int>? = null
    var pointsPerRun: List<Int?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
            reader)
        1 -> tournamentId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("tournamentId", "tournamentId", reader)
        2 -> eligible = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("eligible", "eligible", reader)
        3 -> points = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("points", "points",
            reader)
        // The key is optional, but an explicit JSON null for it throws, just as it does for the
        // required keys.
        4 -> canBuyOnFire = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("canBuyOnFire", "canBuyOnFire", reader)
        // Both list values are assigned as decoded, so a JSON null or an absent key leaves the
        // property null.
        5 -> matchStartCount = nullableListOfIntAdapter.fromJson(reader)
        6 -> pointsPerRun = nullableListOfNullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required arguments are checked in this order, so when several keys are missing the error
    // names userId first, then tournamentId, eligible and points.
    return RemoteTournamentProgress(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId",
            reader),
        eligible = eligible ?: throw Util.missingProperty("eligible", "eligible", reader),
        points = points ?: throw Util.missingProperty("points", "points", reader),
        canBuyOnFire = canBuyOnFire ?: false,
        matchStartCount = matchStartCount,
        pointsPerRun = pointsPerRun
    )
  }

  /**
   * Every key is written even when a list is null, because each name call comes before its adapter
   * call unconditionally.
   */
  public override fun toJson(writer: JsonWriter, value_: RemoteTournamentProgress?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("tournamentId")
    stringAdapter.toJson(writer, value_.tournamentId)
    writer.name("eligible")
    booleanAdapter.toJson(writer, value_.eligible)
    writer.name("points")
    intAdapter.toJson(writer, value_.points)
    writer.name("canBuyOnFire")
    booleanAdapter.toJson(writer, value_.canBuyOnFire)
    writer.name("matchStartCount")
    nullableListOfIntAdapter.toJson(writer, value_.matchStartCount)
    writer.name("pointsPerRun")
    nullableListOfNullableIntAdapter.toJson(writer, value_.pointsPerRun)
    writer.endObject()
  }
}
