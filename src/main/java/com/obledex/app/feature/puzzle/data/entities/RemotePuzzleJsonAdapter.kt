/*
 * Converts RemotePuzzle objects to and from JSON objects using Moshi. fromJson reads the eighteen
 * known keys in any order into local variables. Each value is decoded by a per-type adapter built
 * once in the constructor, and unknown keys are skipped. A bitmask records which defaultable
 * properties appeared. When every one of them appeared, RemotePuzzle's constructor is called
 * directly; otherwise a cached reflective constructor fills in Kotlin defaults for the absent
 * ones. toJson writes every property back under the same key names.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.business.ranking.RankingType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.ZonedDateTime

class RemotePuzzleJsonAdapter(moshi: Moshi) : JsonAdapter<RemotePuzzle>() {
  /**
   * selectName returns the position of the matched key in this list, so this order must match the
   * when branches 0 through 17 in fromJson; a key that matches nothing yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("puzzleId", "type", "startDate",
      "endDate", "localizations", "gameId", "rankingType", "pointsUnit", "levels", "levelRewards",
      "retryPrice", "lateRetryPrice", "league", "runCount", "runType", "participantCount",
      "previousPuzzleId", "tournamentId")

  /**
   * Shared by every non-null String property: puzzleId, type, gameId, pointsUnit and runType.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
      "puzzleId")

  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter<ZonedDateTime>(ZonedDateTime::class.java, emptySet(), "startDate")

  private val nullableMapOfStringRemotePuzzleLocalizationAdapter:
      JsonAdapter<Map<String, RemotePuzzleLocalization>?> = moshi.adapter<Map<String,
      RemotePuzzleLocalization>?>(Types.newParameterizedType(Map::class.java, String::class.java,
      RemotePuzzleLocalization::class.java), emptySet(), "localizations")

  private val rankingTypeAdapter: JsonAdapter<RankingType> =
      moshi.adapter<RankingType>(RankingType::class.java, emptySet(), "rankingType")

  private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter<List<Int>>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "levels")

  private val listOfMapOfAssetLongAdapter: JsonAdapter<List<Map<Asset, Long>>> =
      moshi.adapter<List<Map<Asset, Long>>>(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(Map::class.java, Asset::class.java, java.lang.Long::class.java)),
      emptySet(), "levelRewards")

  /**
   * Serves both retryPrice and lateRetryPrice.
   */
  private val mapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>> = moshi.adapter<Map<Asset,
      Long>>(Types.newParameterizedType(Map::class.java, Asset::class.java,
      java.lang.Long::class.java), emptySet(), "retryPrice")

  /**
   * Returns null for a JSON null instead of failing; used for league, previousPuzzleId and
   * tournamentId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "league")

  /**
   * Used for runCount and participantCount; fromJson turns a null result from it into an
   * unexpectedNull error.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "runCount")

  /**
   * Found lazily and then reused across calls. If two threads miss at once, each looks the
   * constructor up and stores an equivalent one, so the race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<RemotePuzzle>? = null

  override fun fromJson(reader: JsonReader): RemotePuzzle {
    var puzzleId: String? = null
    var type: String? = null
    var startDate: ZonedDateTime? = null
    var endDate: ZonedDateTime? = null
    var localizations: Map<String, RemotePuzzleLocalization>? = null
    var gameId: String? = null
    var rankingType: RankingType? = null
    var pointsUnit: String? = null
    var levels: List<Int>? = null
    var levelRewards: List<Map<Asset, Long>>? = null
    var retryPrice: Map<Asset, Long>? = null
    var lateRetryPrice: Map<Asset, Long>? = null
    var league: String? = null
    // Starts at 0 rather than null. When the key is absent its bit stays set, so the defaulting
    // constructor ignores this 0 and uses the class's default.
    var runCount: Int? = 0
    var runType: String? = null
    var participantCount: Int? = 0
    var previousPuzzleId: String? = null
    var tournamentId: String? = null
    // Bit i stands for the constructor parameter at position i. The mask starts with all bits set
    // (-1), and each defaultable key that appears clears its bit; for example, reading rankingType
    // (position 6) ANDs with 0xffffffbf, which clears bit 6.
    var mask0 = -1
    // The input must be a JSON object; beginObject throws on any other token.
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key repeated in the input overwrites the earlier value. A JSON null for a non-null
        // property throws at once instead of waiting for the missing-property check.
        0 -> puzzleId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("puzzleId", "puzzleId", reader)
        1 -> type = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        2 -> startDate = zonedDateTimeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("startDate", "startDate", reader)
        3 -> endDate = zonedDateTimeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("endDate", "endDate", reader)
        // An explicit JSON null still clears bit 4, so the object keeps null rather than the
        // declared default.
        4 -> {
          localizations = nullableMapOfStringRemotePuzzleLocalizationAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> gameId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("gameId", "gameId", reader)
        6 -> {
          rankingType = rankingTypeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("rankingType", "rankingType", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          pointsUnit = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("pointsUnit", "pointsUnit", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          levels = listOfIntAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("levels", "levels", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          levelRewards = listOfMapOfAssetLongAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("levelRewards", "levelRewards", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          retryPrice = mapOfAssetLongAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("retryPrice", "retryPrice", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          lateRetryPrice = mapOfAssetLongAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("lateRetryPrice", "lateRetryPrice", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          // As with localizations, a JSON null here clears the bit, so null is stored instead of
          // the default.
          league = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          runCount = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("runCount", "runCount", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          runType = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("runType", "runType", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          participantCount = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("participantCount", "participantCount", reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          previousPuzzleId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          tournamentId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All defaulted properties were present: call the primary constructor directly
    if (mask0 == 0xfffc002f.toInt()) {
      // Each !! holds because a variable's bit is cleared only alongside a non-null assignment.
      // Required properties still throw missingProperty if their key never appeared.
      return RemotePuzzle(
          puzzleId = puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          startDate = startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
          endDate = endDate ?: throw Util.missingProperty("endDate", "endDate", reader),
          localizations = localizations,
          gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
          rankingType = rankingType!!,
          pointsUnit = pointsUnit!!,
          levels = levels!!,
          levelRewards = levelRewards!!,
          retryPrice = retryPrice!!,
          lateRetryPrice = lateRetryPrice!!,
          league = league,
          runCount = runCount!!,
          runType = runType!!,
          participantCount = participantCount!!,
          previousPuzzleId = previousPuzzleId,
          tournamentId = tournamentId
      )
    } else {
      // The parameter types mirror RemotePuzzle's declared parameters, followed by the Int bitmask
      // and the marker type that select Kotlin's default-argument constructor. Any mismatch makes
      // getDeclaredConstructor throw NoSuchMethodException.
      val localConstructor: Constructor<RemotePuzzle> = this.constructorRef ?:
          RemotePuzzle::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          ZonedDateTime::class.java, ZonedDateTime::class.java, Map::class.java, String::class.java,
          RankingType::class.java, String::class.java, List::class.java, List::class.java,
          Map::class.java, Map::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Absent defaultable properties are passed as null, or 0 for the two counts. The set bits in
      // mask0 make the constructor replace those values with defaults, and the trailing null fills
      // the marker parameter.
      return localConstructor.newInstance(
          puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          startDate ?: throw Util.missingProperty("startDate", "startDate", reader),
          endDate ?: throw Util.missingProperty("endDate", "endDate", reader),
          localizations,
          gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
          rankingType,
          pointsUnit,
          levels,
          levelRewards,
          retryPrice,
          lateRetryPrice,
          league,
          runCount,
          runType,
          participantCount,
          previousPuzzleId,
          tournamentId,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all eighteen keys in a fixed order regardless of their values. Nullable properties go
   * through the nullable adapters, so their nulls are handed to the writer rather than rejected.
   */
  override fun toJson(writer: JsonWriter, value_: RemotePuzzle?) {
    // A null object is refused outright; only the nested nullable properties may be null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("puzzleId")
    stringAdapter.toJson(writer, value_.puzzleId)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("startDate")
    zonedDateTimeAdapter.toJson(writer, value_.startDate)
    writer.name("endDate")
    zonedDateTimeAdapter.toJson(writer, value_.endDate)
    writer.name("localizations")
    nullableMapOfStringRemotePuzzleLocalizationAdapter.toJson(writer, value_.localizations)
    writer.name("gameId")
    stringAdapter.toJson(writer, value_.gameId)
    writer.name("rankingType")
    rankingTypeAdapter.toJson(writer, value_.rankingType)
    writer.name("pointsUnit")
    stringAdapter.toJson(writer, value_.pointsUnit)
    writer.name("levels")
    listOfIntAdapter.toJson(writer, value_.levels)
    writer.name("levelRewards")
    listOfMapOfAssetLongAdapter.toJson(writer, value_.levelRewards)
    writer.name("retryPrice")
    mapOfAssetLongAdapter.toJson(writer, value_.retryPrice)
    writer.name("lateRetryPrice")
    mapOfAssetLongAdapter.toJson(writer, value_.lateRetryPrice)
    writer.name("league")
    nullableStringAdapter.toJson(writer, value_.league)
    writer.name("runCount")
    intAdapter.toJson(writer, value_.runCount)
    writer.name("runType")
    stringAdapter.toJson(writer, value_.runType)
    writer.name("participantCount")
    intAdapter.toJson(writer, value_.participantCount)
    writer.name("previousPuzzleId")
    nullableStringAdapter.toJson(writer, value_.previousPuzzleId)
    writer.name("tournamentId")
    nullableStringAdapter.toJson(writer, value_.tournamentId)
    writer.endObject()
  }

  /**
   * Returns a fixed label naming the target type. The capacity 34 is exactly the length of
   * "GeneratedJsonAdapter(" (21) plus "RemotePuzzle" (12) plus ")" (1).
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RemotePuzzle").append(')') }
}
