/*
 * Converts Player objects to and from JSON objects with Moshi, handing each property's value to a
 * per-type adapter built once from the supplied Moshi instance. fromJson reads names through a
 * precomputed options table into local variables and records in the bitmask mask0 which defaulted
 * properties were present. It then either calls the Player constructor directly or, when some are
 * missing, calls the Kotlin default-argument constructor reflectively so those take their declared
 * defaults. That reflective constructor is cached in constructorRef, and toJson writes all 21
 * properties in a fixed order.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.game.RemoteMatchApi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

internal class PlayerJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Player>() {
  /**
   * Position in this list is the number selectName returns, so each entry must stay in the same
   * order as its matching branch in fromJson; adding or moving a name means renumbering those
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("index",
      "active", "color", "quit", "committed", "rank", "score", "validMoveTypes", "type",
      "userId", "aiLevel", "wildcardId", "npcId", "joined", "timeout", "timeoutDate",
      "timeoutInterval", "greetingAnimation", "quitReason", "lastMoveDate", "jewelPrice")

  /**
   * Adapters are shared by type: booleanAdapter serves active, quit, committed and timeout,
   * nullableIntAdapter serves rank, aiLevel, timeoutInterval and jewelPrice, and
   * nullableStringAdapter serves five string properties.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "index")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "active")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "color")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "rank")

  private val nullableNumberAdapter: JsonAdapter<Number?> = moshi.adapter(Number::class.java,
      emptySet(), "score")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "validMoveTypes")

  private val playerTypeAdapter: JsonAdapter<PlayerType> = moshi.adapter(PlayerType::class.java,
      emptySet(), "type")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "joined")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
      emptySet(), "timeoutDate")

  private val nullableQuitReasonAdapter: JsonAdapter<RemoteMatchApi.QuitReason?> =
      moshi.adapter(RemoteMatchApi.QuitReason::class.java, emptySet(), "quitReason")

  @Volatile
  private var constructorRef: Constructor<Player>? = null

  /**
   * The capacity 28 is exactly the length of the built text "GeneratedJsonAdapter(Player)".
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Player").append(')') }

  override fun fromJson(reader: JsonReader): Player {
    var index: Int? = null
    // The booleans start as false rather than null because, when absent, they are still passed to
    // primitive boolean parameters of the reflective constructor, which cannot take null; the mask
    // bit then tells that constructor to use the declared default instead.
    var active: Boolean? = false
    var color: String? = null
    var quit: Boolean? = false
    var committed: Boolean? = false
    var rank: Int? = null
    var score: Number? = null
    var validMoveTypes: List<String>? = null
    var type: PlayerType? = null
    var userId: String? = null
    var aiLevel: Int? = null
    var wildcardId: String? = null
    var npcId: String? = null
    var joined: Boolean? = null
    var timeout: Boolean? = false
    var timeoutDate: Date? = null
    var timeoutInterval: Int? = null
    var greetingAnimation: String? = null
    var quitReason: RemoteMatchApi.QuitReason? = null
    var lastMoveDate: Date? = null
    var jewelPrice: Int? = null
    // Starts with every bit set; reading a defaulted property clears its bit (active is bit 1,
    // color bit 2, and so on up to jewelPrice at bit 20), while index (bit 0) and type (bit 8)
    // have no default and never clear theirs.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown names give -1; a repeated name overwrites the earlier value, and clearing its bit
      // a second time changes nothing.
      when (reader.selectName(options)) {
        0 -> {
			// index is required and non-null: an explicit JSON null throws here, while a missing
			// key is reported only after the object ends.
			index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)
		}
        1 -> {
			active = booleanAdapter.fromJson(reader)
            if (active == null) {
              throw Util.unexpectedNull("active", "active", reader)
            }
            mask0 = mask0 and 0xfffffffd.toInt()
		}
        2 -> {
			// An explicit JSON null still clears the bit, so color becomes null rather than its
			// constructor default; the same holds for every nullable property below.
			color = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
		}
        3 -> {
			quit = booleanAdapter.fromJson(reader)
            if (quit == null) {
              throw Util.unexpectedNull("quit", "quit", reader)
            }
            mask0 = mask0 and 0xfffffff7.toInt()
		}
        4 -> {
			committed = booleanAdapter.fromJson(reader)
            if (committed == null) {
              throw Util.unexpectedNull("committed", "committed", reader)
            }
            mask0 = mask0 and 0xffffffef.toInt()
		}
        5 -> {
			rank = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffdf.toInt()
		}
        6 -> {
			score = nullableNumberAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffbf.toInt()
		}
        7 -> {
			// A null list is rejected, but leaving the key out lets Player fall back to its
			// default list.
			validMoveTypes = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("validMoveTypes", "validMoveTypes", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
		}
        8 -> {
			// type has no default, so no mask bit is cleared; its absence is reported after the
			// loop.
			type = playerTypeAdapter.fromJson(reader)
            if (type == null) {
              throw Util.unexpectedNull("type", "type", reader)
            }
		}
        9 -> {
			userId = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffdff.toInt()
		}
        10 -> {
			 aiLevel = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffbff.toInt()
		}
        11 -> {
			 wildcardId = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffff7ff.toInt()
		}
        12 -> {
			 npcId = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffefff.toInt()
		}
        13 -> {
			 joined = nullableBooleanAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffdfff.toInt()
		}
        14 -> {
			timeout = booleanAdapter.fromJson(reader)
            if (timeout == null) {
              throw Util.unexpectedNull("timeout", "timeout", reader)
            }
            mask0 = mask0 and 0xffffbfff.toInt()
		}
        15 -> {
			 timeoutDate = nullableDateAdapter.fromJson(reader)
            mask0 = mask0 and 0xffff7fff.toInt()
		}
        16 -> {
			 timeoutInterval = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffeffff.toInt()
		}
        17 -> {
			 greetingAnimation = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffdffff.toInt()
		}
        18 -> {
			 quitReason = nullableQuitReasonAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffbffff.toInt()
		}
        19 -> {
			lastMoveDate = nullableDateAdapter.fromJson(reader)
            mask0 = mask0 and 0xfff7ffff.toInt()
		}
        20 -> {
			 jewelPrice = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xffefffff.toInt()
		}
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only when all 19 defaulted properties were present does the mask equal 0xffe00101 (bits 0, 8
    // and 21 to 31 still set), which allows a plain constructor call. For example, JSON holding
    // only index, type and validMoveTypes leaves mask0 at 0xffffff7f, which goes to the reflective
    // path.
    if (mask0 == 0xffe00101.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      // The non-null type annotations above guarantee these will be non-null
      @Suppress("UNCHECKED_CAST")
      return Player(
          index = index ?: throw Util.missingProperty("index", "index", reader),
          active = active!!,
          color = color,
          quit = quit!!,
          committed = committed!!,
          rank = rank,
          score = score,
          validMoveTypes = validMoveTypes as List<String>,
          type = type ?: throw Util.missingProperty("type", "type", reader),
          userId = userId,
          aiLevel = aiLevel,
          wildcardId = wildcardId,
          npcId = npcId,
          joined = joined,
          timeout = timeout!!,
          timeoutDate = timeoutDate,
          timeoutInterval = timeoutInterval,
          greetingAnimation = greetingAnimation,
          quitReason = quitReason,
          lastMoveDate = lastMoveDate,
          jewelPrice = jewelPrice
      )
    }
    // Reflection constructor
    val localConstructor: Constructor<Player> = this.constructorRef ?:
        Player::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Int::class.javaObjectType, Number::class.java,
        List::class.java, PlayerType::class.java, String::class.java, Int::class.javaObjectType,
        String::class.java, String::class.java, Boolean::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Date::class.java, Int::class.javaObjectType,
        String::class.java, RemoteMatchApi.QuitReason::class.java, Date::class.java,
        Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      // Concurrent first decodes may each do the lookup and store its result; the last write wins.
      this.constructorRef = it
    }
    // The arguments mirror the Kotlin default-argument constructor: the 21 properties, then mask0,
    // whose set bits select defaults, then null for the marker parameter. Placeholder values in
    // slots whose bit is set are replaced by the declared defaults.
    return localConstructor.newInstance(
        index ?: throw Util.missingProperty("index", "index", reader),
        active,
        color,
        quit,
        committed,
        rank,
        score,
        validMoveTypes,
        type ?: throw Util.missingProperty("type", "type", reader),
        userId,
        aiLevel,
        wildcardId,
        npcId,
        joined,
        timeout,
        timeoutDate,
        timeoutInterval,
        greetingAnimation,
        quitReason,
        lastMoveDate,
        jewelPrice,
        mask0,
        null
    )
  }

  /**
   * Null is rejected instead of written; wrapping this adapter with nullSafe() is what lets null
   * Player values through.
   */
  override fun toJson(writer: JsonWriter, value_: Player?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written even when its value is null; whether such a null pair appears in the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("index")
    intAdapter.toJson(writer, value_.index)
    writer.name("active")
    booleanAdapter.toJson(writer, value_.active)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.name("quit")
    booleanAdapter.toJson(writer, value_.quit)
    writer.name("committed")
    booleanAdapter.toJson(writer, value_.committed)
    writer.name("rank")
    nullableIntAdapter.toJson(writer, value_.rank)
    writer.name("score")
    nullableNumberAdapter.toJson(writer, value_.score)
    writer.name("validMoveTypes")
    listOfStringAdapter.toJson(writer, value_.validMoveTypes)
    writer.name("type")
    playerTypeAdapter.toJson(writer, value_.type)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("aiLevel")
    nullableIntAdapter.toJson(writer, value_.aiLevel)
    writer.name("wildcardId")
    nullableStringAdapter.toJson(writer, value_.wildcardId)
    writer.name("npcId")
    nullableStringAdapter.toJson(writer, value_.npcId)
    writer.name("joined")
    nullableBooleanAdapter.toJson(writer, value_.joined)
    writer.name("timeout")
    booleanAdapter.toJson(writer, value_.timeout)
    writer.name("timeoutDate")
    nullableDateAdapter.toJson(writer, value_.timeoutDate)
    writer.name("timeoutInterval")
    nullableIntAdapter.toJson(writer, value_.timeoutInterval)
    writer.name("greetingAnimation")
    nullableStringAdapter.toJson(writer, value_.greetingAnimation)
    writer.name("quitReason")
    nullableQuitReasonAdapter.toJson(writer, value_.quitReason)
    writer.name("lastMoveDate")
    nullableDateAdapter.toJson(writer, value_.lastMoveDate)
    writer.name("jewelPrice")
    nullableIntAdapter.toJson(writer, value_.jewelPrice)
    writer.endObject()
  }
}
