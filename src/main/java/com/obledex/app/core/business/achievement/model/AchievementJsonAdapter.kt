/*
 * Converts Achievement to and from JSON with Moshi. fromJson matches each key by its index in
 * options and hands the value to a per-type adapter. It rejects explicit nulls for non-nullable
 * fields and records in a bitmask which defaulted fields were present. When all of them appeared,
 * it calls the constructor directly; otherwise it calls the defaults-aware constructor through
 * reflection and caches it in constructorRef. toJson writes all ten fields in a fixed order.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class AchievementJsonAdapter(moshi: Moshi) : JsonAdapter<Achievement>() {
  /**
   * The order here must match the when branches in fromJson, because selectName returns the key's
   * index, or -1 for a key not listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "userId", "name", "origin",
      "progress", "level", "levelReached", "language", "wearTime", "timestamp")

  /**
   * Shared by id, userId, name and origin; fromJson turns a null result into unexpectedNull
   * itself.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Shared by progress and wearTime.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "progress")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "level")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "levelReached")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "language")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "timestamp")

  /**
   * Filled on the first call that needs the defaults constructor and reused after that.
   */
  @Volatile
  private var constructorRef: Constructor<Achievement>? = null

  /**
   * Capacity 33 is the exact length of "GeneratedJsonAdapter(Achievement)": 21 + 11 + 1.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Achievement").append(')')
  }

  override fun fromJson(reader: JsonReader): Achievement {
    var id: String? = null
    var userId: String? = null
    var name: String? = null
    var origin: String? = null
    var progress: Int? = null
    var level: Int = 0
    var levelReached: Date? = null
    var language: String? = null
    var wearTime: Int? = null
    var timestamp: Date? = null
    // All bits start set, and reading the field at constructor position i clears bit i. Only
    // positions 5 to 9, the fields with defaults, ever get cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped, so extra fields in the JSON do no harm.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null throws here; a key that never appears is caught after the loop by
        // missingProperty.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
            reader)
        2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        3 -> origin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("origin", "origin",
            reader)
        // progress has no default, so it clears no bit and stays null when absent.
        4 -> progress = nullableIntAdapter.fromJson(reader)
        5 -> {
          level = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("level", "level", reader)
          // Clears bit 5 (0x20), marking level as supplied.
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          levelReached = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          language = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          wearTime = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          timestamp = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffc1f is -1 with bits 5 through 9 cleared, so it means every defaulted field was read.
    // If, for example, only level and timestamp are missing, mask0 is 0xfffffe3f and the
    // reflective path runs.
    if (mask0 == 0xfffffc1f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Achievement(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          origin = origin ?: throw Util.missingProperty("origin", "origin", reader),
          progress = progress,
          level = level,
          levelReached = levelReached,
          language = language,
          wearTime = wearTime,
          timestamp = timestamp!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?: Achievement::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Integer::class.java,
          Integer.TYPE,
          Date::class.java,
          String::class.java,
          Integer::class.java,
          Date::class.java,
          Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also {
          // Caching avoids a reflective constructor lookup on every parse.
          constructorRef = it
      }
      // Fields whose bit is still set get their declared defaults, so a missing level becomes 0
      // and a missing timestamp becomes Date(). The placeholder value passed for them is ignored.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          userId ?: throw Util.missingProperty("userId", "userId", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          origin ?: throw Util.missingProperty("origin", "origin", reader),
          progress,
          level,
          levelReached,
          language,
          wearTime,
          timestamp,
          mask0,
          null
      )
    }
  }

  /**
   * Writing a null requires wrapping the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: Achievement?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("origin")
    stringAdapter.toJson(writer, value_.origin)
    writer.name("progress")
    nullableIntAdapter.toJson(writer, value_.progress)
    writer.name("level")
    intAdapter.toJson(writer, value_.level)
    writer.name("levelReached")
    nullableDateAdapter.toJson(writer, value_.levelReached)
    writer.name("language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.name("wearTime")
    nullableIntAdapter.toJson(writer, value_.wearTime)
    writer.name("timestamp")
    dateAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }
}
