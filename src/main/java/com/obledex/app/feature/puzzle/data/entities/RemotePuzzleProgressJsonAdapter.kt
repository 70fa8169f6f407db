/*
 * Converts RemotePuzzleProgress to and from JSON objects using Moshi. Each JSON key is matched
 * against a fixed name table, and its value goes to a per-type adapter that is built once from the
 * supplied Moshi instance. fromJson gathers the values in locals and records in a bit mask which
 * keys with defaults were present. It then calls either the plain constructor or a cached
 * reflective constructor that fills in the defaults. toJson writes the same nine keys in a fixed
 * order.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemotePuzzleProgressJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemotePuzzleProgress>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, so reordering
   * this list means renumbering the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "puzzleId",
      "startsPerRun", "pointsPerRun", "timezoneOffset", "finished", "reward", "acknowledged",
      "matchId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "startsPerRun")

  private val listOfNullableIntAdapter: JsonAdapter<List<Int?>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "pointsPerRun")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "timezoneOffset")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "finished")

  private val nullableMapOfAssetLongAdapter: JsonAdapter<Map<Asset, Long>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Asset::class.java,
      Long::class.javaObjectType), emptySet(), "reward")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "matchId")

  /**
   * Holds the reflective defaults constructor once fromJson first needs it, so later reads skip
   * the lookup. Concurrent callers may each look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<RemotePuzzleProgress>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("RemotePuzzleProgress").append(')') }

  override fun fromJson(reader: JsonReader): RemotePuzzleProgress {
    var userId: String? = null
    var puzzleId: String? = null
    var startsPerRun: List<Int>? = null
    var pointsPerRun: List<Int?>? = null
    var timezoneOffset: Int = 0
    var finished: Boolean = false
    var reward: Map<Asset, Long>? = null
    var acknowledged: Boolean = false
    var matchId: String? = null
    // Starts as all ones; each defaulted key that is read clears its own bit, from bit 2 for
    // startsPerRun to bit 8 for matchId. Bits 0 and 1 stay set because userId and puzzleId have no
    // defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue()
      }
      // An explicit JSON null for a non-nullable field throws here rather than being stored.
      0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
              reader)
      1 -> puzzleId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("puzzleId",
              "puzzleId", reader)
      2 -> {
              startsPerRun = listOfIntAdapter.fromJson(reader) ?:
                  throw Util.unexpectedNull("startsPerRun", "startsPerRun", reader)
              // Clears bit 2, which marks startsPerRun as supplied.
              mask0 = mask0 and 0xfffffffb.toInt()}
      3 -> {
              pointsPerRun = listOfNullableIntAdapter.fromJson(reader) ?:
                  throw Util.unexpectedNull("pointsPerRun", "pointsPerRun", reader)
              mask0 = mask0 and 0xfffffff7.toInt()}
      4 -> {
              timezoneOffset = intAdapter.fromJson(reader) ?:
                  throw Util.unexpectedNull("timezoneOffset", "timezoneOffset", reader)
              mask0 = mask0 and 0xffffffef.toInt()}
      5 -> {
              finished = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("finished",
                  "finished", reader)
              mask0 = mask0 and 0xffffffdf.toInt()
              }
      6 -> {
              // reward and matchId accept JSON null, so their branches never throw on null and
              // only clear their bits.
              reward = nullableMapOfAssetLongAdapter.fromJson(reader)
              mask0 = mask0 and 0xffffffbf.toInt()}
      7 -> {
              acknowledged = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("acknowledged",
                  "acknowledged", reader)
              mask0 = mask0 and 0xffffff7f.toInt()
              }
      8 -> {
              matchId = nullableStringAdapter.fromJson(reader)
              mask0 = mask0 and 0xfffffeff.toInt()}
      }
    }
    reader.endObject()
    // 0xfffffe03 means bits 2 through 8 are all cleared, so every defaulted key was present. For
    // example, if only "reward" is absent, bit 6 stays set, the mask is 0xfffffe43, and the
    // reflective path runs instead.
    if (mask0 == 0xfffffe03.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return RemotePuzzleProgress(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        puzzleId = puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
        startsPerRun = startsPerRun as List<Int>,
        pointsPerRun = pointsPerRun as List<Int?>,
        timezoneOffset = timezoneOffset,
        finished = finished,
        reward = reward,
        acknowledged = acknowledged,
        matchId = matchId
      )
    }
    // Reflectively invoke the synthetic defaults constructor
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<RemotePuzzleProgress> = this.constructorRef ?:
        RemotePuzzleProgress::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Map::class.java, Boolean::class.javaPrimitiveType,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // The mask is passed as the extra int argument: a set bit tells the constructor to use that
    // parameter's default and ignore the placeholder value passed, such as 0, false or null.
    // userId and puzzleId still throw if absent.
    return localConstructor.newInstance(
        userId ?: throw Util.missingProperty("userId", "userId", reader),
        puzzleId ?: throw Util.missingProperty("puzzleId", "puzzleId", reader),
        startsPerRun,
        pointsPerRun,
        timezoneOffset,
        finished,
        reward,
        acknowledged,
        matchId,
        mask0,
        /* DefaultConstructorMarker */ null)
  }

  /**
   * A null value is rejected instead of written, so callers that need null support must wrap the
   * adapter.
   */
  override fun toJson(writer: JsonWriter, value_: RemotePuzzleProgress?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written on each call, including reward and matchId when they are null, in the
    // same order as the options table.
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("puzzleId")
    stringAdapter.toJson(writer, value_.puzzleId)
    writer.name("startsPerRun")
    listOfIntAdapter.toJson(writer, value_.startsPerRun)
    writer.name("pointsPerRun")
    listOfNullableIntAdapter.toJson(writer, value_.pointsPerRun)
    writer.name("timezoneOffset")
    intAdapter.toJson(writer, value_.timezoneOffset)
    writer.name("finished")
    booleanAdapter.toJson(writer, value_.finished)
    writer.name("reward")
    nullableMapOfAssetLongAdapter.toJson(writer, value_.reward)
    writer.name("acknowledged")
    booleanAdapter.toJson(writer, value_.acknowledged)
    writer.name("matchId")
    nullableStringAdapter.toJson(writer, value_.matchId)
    writer.endObject()
  }
}
