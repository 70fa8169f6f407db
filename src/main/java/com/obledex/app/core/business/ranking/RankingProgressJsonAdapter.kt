/*
 * Converts RankingProgress to and from a JSON object keyed userId, context, trigger, delta and
 * timestamp, passing each value to a String, Int or Date adapter from the given Moshi. fromJson
 * marks each key it reads in a bit mask. When all five keys were read, it builds the object with
 * the plain constructor. Otherwise it uses the Kotlin defaults constructor, so missing fields keep
 * their declared defaults; that constructor is looked up by reflection once and then cached.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor
import java.util.Date

class RankingProgressJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RankingProgress>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "context", "trigger",
      "delta", "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "delta")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "timestamp")

  /**
   * Cached defaults constructor. Concurrent first reads may each look it up, but every write
   * stores the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RankingProgress>? = null

  override fun toString(): String = "GeneratedJsonAdapter(RankingProgress)"

  override fun fromJson(reader: JsonReader): RankingProgress {
    var userId: String? = null
    var context: String? = null
    var trigger: String? = null
    var delta: Int = 0
    var timestamp: Date? = null
    // Bit i set means parameter i was not read and must take its default. Each key clears its own
    // bit, and a repeated key just overwrites the earlier value.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is rejected here rather than falling back to the default.
          userId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("userId", "userId",
              reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          context = stringAdapter.fromJson(reader) ?: throw unexpectedNull("context", "context",
              reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          trigger = stringAdapter.fromJson(reader) ?: throw unexpectedNull("trigger", "trigger",
              reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          delta = intAdapter.fromJson(reader) ?: throw unexpectedNull("delta", "delta", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          timestamp = dateAdapter.fromJson(reader) ?: throw unexpectedNull("timestamp", "timestamp",
              reader)
          mask = mask and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // Equal only when all five low bits were cleared, meaning every key was present, so no
    // defaults are needed.
    return if (mask == 0xffffffe0.toInt()) {
      RankingProgress(
          userId = userId!!,
          context = context!!,
          trigger = trigger!!,
          delta = delta,
          timestamp = timestamp!!
      )
    } else {
      val localConstructor: Constructor<RankingProgress> = this.constructorRef ?:
          RankingProgress::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Date::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: with only userId and delta present, the mask is 0xfffffff6, so context, trigger
      // and timestamp take their defaults, and the trailing null fills the marker slot.
      localConstructor.newInstance(userId, context, trigger, delta, timestamp, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RankingProgress?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("context")
    stringAdapter.toJson(writer, value_.context)
    writer.name("trigger")
    stringAdapter.toJson(writer, value_.trigger)
    writer.name("delta")
    intAdapter.toJson(writer, value_.delta)
    writer.name("timestamp")
    dateAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }
}
