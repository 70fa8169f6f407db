/*
 * Decodes and encodes the RankingsQuery.Map variant as a JSON object with six named fields. It
 * uses Moshi adapters that each adapter instance obtains once. fromJson reads keys in any order
 * into local variables and rejects explicit nulls. It records in a bit mask which of type,
 * userSource and id were present. When all three appear it calls the primary constructor directly;
 * otherwise it reflectively calls the defaults constructor, passing the mask so the absent ones
 * take their declared defaults, while ranking, scoringContext and userIds stay required on both
 * paths.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RankingsQuery_MapJsonAdapter(moshi: Moshi) : JsonAdapter<RankingsQuery.Map>() {
  /**
   * The order of these names fixes the indices matched in fromJson: index 0 is type and index 5 is
   * id.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "userSource", "ranking",
      "scoringContext", "userIds", "id")

  /**
   * One String adapter serves type, userSource, scoringContext and id.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val rankingTypeAdapter: JsonAdapter<com.obledex.app.core.business.ranking.RankingType> =
      moshi.adapter(com.obledex.app.core.business.ranking.RankingType::class.java, emptySet(),
      "ranking")

  private val collectionOfStringAdapter: JsonAdapter<Collection<String>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, String::class.java),
      emptySet(), "userIds")

  @Volatile
  private var constructorRef: Constructor<RankingsQuery.Map>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("RankingsQuery.Map").append(')') }

  override fun fromJson(reader: JsonReader): RankingsQuery.Map {
    val result: RankingsQuery.Map
    // Starts with every bit set, and a bit is cleared when its field is read, so bits still set
    // mark parameters the defaults constructor must fill.
    var mask0 = -1
    var type: String? = null
    var userSource: String? = null
    var ranking: com.obledex.app.core.business.ranking.RankingType? = null
    var scoringContext: String? = null
    var userIds: Collection<String>? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 means a key not listed in options; both the name and its whole value are skipped so
      // decoding can continue.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
              throw Util.unexpectedNull("type", "type", reader)
          }
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          userSource = stringAdapter.fromJson(reader)
          if (userSource == null) {
              throw Util.unexpectedNull("userSource", "userSource", reader)
          }
          mask0 = mask0 and (1 shl 1).inv()
        }
        // No mask bit is cleared here because ranking has no default; its absence is caught after
        // the loop instead of being passed to the constructor.
        2 -> {
          ranking = rankingTypeAdapter.fromJson(reader)
          if (ranking == null) {
              throw Util.unexpectedNull("ranking", "ranking", reader)
          }
        }
        3 -> {
          scoringContext = stringAdapter.fromJson(reader)
          if (scoringContext == null) {
              throw Util.unexpectedNull("scoringContext", "scoringContext", reader)
          }
        }
        4 -> {
          userIds = collectionOfStringAdapter.fromJson(reader)
          if (userIds == null) {
              throw Util.unexpectedNull("userIds", "userIds", reader)
          }
        }
        5 -> {
          id = stringAdapter.fromJson(reader)
          if (id == null) {
              throw Util.unexpectedNull("id", "id", reader)
          }
          mask0 = mask0 and (1 shl 5).inv()
        }
      }
    }
    reader.endObject()
    // Bits 0, 1 and 5 are 1 + 2 + 32 = 0x23, and clearing them from -1 gives 0xffffffdc, so
    // equality means type, userSource and id were all read.
    if (mask0 == 0xffffffdc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      if (ranking == null) {
          throw Util.missingProperty("ranking", "ranking", reader)
      }
      @Suppress("UNCHECKED_CAST")
      if (scoringContext == null) {
          throw Util.missingProperty("scoringContext", "scoringContext", reader)
      }
      @Suppress("UNCHECKED_CAST")
      if (userIds == null) {
          throw Util.missingProperty("userIds", "userIds", reader)
      }
      // The casts cannot fail here because the mask check proved that the three defaulted fields
      // were assigned non-null values.
      result = RankingsQuery.Map(
          type = type as String,
          userSource = userSource as String,
          ranking = ranking,
          scoringContext = scoringContext,
          userIds = userIds,
          id = id as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("DEPRECATION")
      var localConstructor = this.constructorRef
      if (localConstructor == null) {
        // The parameter list is the six properties, then the Int mask, then the marker type that
        // keeps this signature distinct from the primary constructor.
        localConstructor = RankingsQuery.Map::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, com.obledex.app.core.business.ranking.RankingType::class.java,
            String::class.java, Collection::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      @Suppress("UNCHECKED_CAST")
      if (ranking == null) {
          throw Util.missingProperty("ranking", "ranking", reader)
      }
      @Suppress("UNCHECKED_CAST")
      if (scoringContext == null) {
          throw Util.missingProperty("scoringContext", "scoringContext", reader)
      }
      @Suppress("UNCHECKED_CAST")
      if (userIds == null) {
          throw Util.missingProperty("userIds", "userIds", reader)
      }
      // The trailing null fills the marker parameter; any of type, userSource or id left null is
      // replaced by its default because its mask bit remains set.
      result = localConstructor.newInstance(
          type,
          userSource,
          ranking,
          scoringContext,
          userIds,
          id,
          mask0,
          null
      )
    }
    return result
  }

  /**
   * Every field is written in the same order as options, so re-decoding this output always takes
   * the direct-constructor path.
   */
  override fun toJson(writer: JsonWriter, value_: RankingsQuery.Map?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("userSource")
    stringAdapter.toJson(writer, value_.userSource)
    writer.name("ranking")
    rankingTypeAdapter.toJson(writer, value_.ranking)
    writer.name("scoringContext")
    stringAdapter.toJson(writer, value_.scoringContext)
    writer.name("userIds")
    collectionOfStringAdapter.toJson(writer, value_.userIds)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
