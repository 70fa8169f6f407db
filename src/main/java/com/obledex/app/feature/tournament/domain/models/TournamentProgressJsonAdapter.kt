/*
 * Converts TournamentProgress to and from JSON with Moshi. fromJson matches keys against a fixed
 * option table and reads each value through a per-type delegate adapter. It also records in a bit
 * mask which defaulted properties appeared. When all three appeared, it calls the constructor
 * directly; otherwise it calls the synthetic defaults constructor reflectively and caches it in a
 * volatile field. toJson writes the six properties in a fixed order.
 */
package com.obledex.app.feature.tournament.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "RedundantVisibilityModifier", "unused")
public class TournamentProgressJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TournamentProgress>() {
  /**
   * Option indexes 0 to 5 are the selectName results that the when branches in fromJson match on,
   * so this order must stay in step with them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tournamentId",
      "eligible", "points", "canBuyOnFire", "matchStartCount", "pointsPerRun")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tournamentId")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "eligible")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "points")

  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "matchStartCount")

  /**
   * Built from the same List<Int> type as the matchStartCount adapter; only the declared Kotlin
   * type differs.
   */
  private val nullableListOfNullableIntAdapter: JsonAdapter<List<Int?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "pointsPerRun")

  /**
   * Looked up on first need and reused afterwards; volatile so other threads see the stored
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<TournamentProgress>? = null

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TournamentProgress").append(')') }

  public override fun fromJson(reader: JsonReader): TournamentProgress {
    var tournamentId: String? = null
    var eligible: Boolean? = null
    var points: Int? = null
    var canBuyOnFire: Boolean = false
    var matchStartCount: List<Int>? = null
    var pointsPerRun: List<Int?>? = null
    // Bits 3, 4 and 5 start set and are cleared as canBuyOnFire, matchStartCount and pointsPerRun
    // are read; a bit still set tells the defaults constructor to use that declared default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped along with their values, so extra JSON fields do not fail
          // parsing.
          reader.skipName()
          reader.skipValue()
        }
        // Required fields reject an explicit JSON null here; absence is only checked after the
        // object ends.
        0 -> tournamentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "tournamentId", "tournamentId", reader)
        1 -> eligible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eligible",
            "eligible", reader)
        2 -> points = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("points", "points",
            reader)
        3 -> {
          canBuyOnFire = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "canBuyOnFire", "canBuyOnFire", reader)
          // Clears bit 3 (0x8); matchStartCount clears 0x10 and pointsPerRun clears 0x20.
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          // A JSON null stays null, but the bit is still cleared because the key was present.
          matchStartCount = nullableListOfIntAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          pointsPerRun = nullableListOfNullableIntAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xffffffc7 is -1 with 0x38 cleared, meaning all three defaulted keys were present; without
    // pointsPerRun, for example, the mask stays 0xffffffe7 and the reflective path runs.
    if (mask == 0xffffffc7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TournamentProgress(
          tournamentId = tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId",
              reader),
          eligible = eligible ?: throw Util.missingProperty("eligible", "eligible", reader),
          points = points ?: throw Util.missingProperty("points", "points", reader),
          canBuyOnFire = canBuyOnFire,
          matchStartCount = matchStartCount,
          pointsPerRun = pointsPerRun
      )
    }
    // Reflectively invoke the synthetic defaults constructor (DefaultConstructorMarker the last
    // parameter)
    val localConstructor: Constructor<TournamentProgress> = this.constructorRef ?:
        TournamentProgress::class.java.getDeclaredConstructor(String::class.java,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, List::class.java, List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Concurrent first calls may each look the constructor up and store it; either result
        // serves.
        this.constructorRef = it
    }
    // The local canBuyOnFire is false when the key was absent, but its set mask bit makes the
    // constructor substitute the declared default.
    return localConstructor.newInstance(
        tournamentId ?: throw Util.missingProperty("tournamentId", "tournamentId", reader),
        eligible ?: throw Util.missingProperty("eligible", "eligible", reader),
        points ?: throw Util.missingProperty("points", "points", reader),
        canBuyOnFire,
        matchStartCount,
        pointsPerRun,
        mask,
        /* DefaultConstructorMarker */ null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TournamentProgress?) {
    if (value_ == null) {
      // Null input fails instead of writing JSON null; callers wrap the adapter with nullSafe for
      // nullable values.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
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
