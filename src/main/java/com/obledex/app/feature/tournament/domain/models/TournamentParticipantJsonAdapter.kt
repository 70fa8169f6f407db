/*
 * Converts TournamentParticipant to and from JSON with Moshi, handing each field to an adapter
 * taken from the Moshi instance. fromJson matches keys against a fixed options list, rejects a
 * null userId or joinDate, and uses a bit mask to note whether matchId appeared. If matchId
 * appeared, the primary constructor runs; if not, a reflected constructor applies its Kotlin
 * default. toJson writes the three fields in a fixed order.
 */
package com.obledex.app.feature.tournament.domain.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor
import java.util.Date

class TournamentParticipantJsonAdapter (
  moshi: Moshi
) : JsonAdapter<TournamentParticipant>() {
  /**
   * selectName returns indices in this order: 0 userId, 1 joinDate, 2 matchId, with -1 for an
   * unknown key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "joinDate", "matchId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "userId")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "joinDate")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "matchId")

  @Volatile
  private var constructorRef: Constructor<TournamentParticipant>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("TournamentParticipant").append(')') }

  override fun fromJson(reader: JsonReader): TournamentParticipant {
    var userId: String? = null
    var joinDate: Date? = null
    var matchId: String? = null
    // While bit 2 stays set, matchId is absent and should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          userId = stringAdapter.fromJson(reader)
          if (userId == null) {
            throw Util.unexpectedNull("userId", "userId", reader)
          }
        }
        1 -> {
          joinDate = dateAdapter.fromJson(reader)
          if (joinDate == null) {
            throw Util.unexpectedNull("joinDate", "joinDate", reader)
          }
        }
        2 -> {
          matchId = nullableStringAdapter.fromJson(reader)
          // Clearing bit 2 with 0xfffffffb records that matchId was present, even as an explicit
          // null; for example, -1 becomes -5.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // The mask equals -5 only after matchId was read, so every argument is known.
    if (mask0 == 0xfffffffb.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return TournamentParticipant(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        joinDate = joinDate ?: throw Util.missingProperty("joinDate", "joinDate", reader),
        matchId = matchId
      )
    } else {
      // This constructor takes the three fields, the mask and a marker, and fills in defaults for
      // parameters whose bit is set.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TournamentParticipant> =
          this.constructorRef ?:
          TournamentParticipant::class.java.getDeclaredConstructor(String::class.java,
              Date::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          userId ?: throw Util.missingProperty("userId", "userId", reader),
          joinDate ?: throw Util.missingProperty("joinDate", "joinDate", reader),
          matchId,
          mask0,
          null
      )
    }
  }

  /**
   * Null values are rejected here, and nullSafe() allows them. matchId goes to its adapter even
   * when null.
   */
  override fun toJson(writer: JsonWriter, `value_`: TournamentParticipant?) {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, `value_`.userId)
    writer.name("joinDate")
    dateAdapter.toJson(writer, `value_`.joinDate)
    writer.name("matchId")
    nullableStringAdapter.toJson(writer, `value_`.matchId)
    writer.endObject()
  }
}
