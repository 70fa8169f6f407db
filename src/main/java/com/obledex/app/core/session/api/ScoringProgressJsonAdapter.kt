/*
 * Converts ScoringProgress to and from a JSON object with six keys, delegating each value to an
 * adapter taken from the given Moshi instance. fromJson collects the values into locals and
 * records the keys it has seen in a bitmask. It then calls the plain constructor when all six
 * arrived, or else a cached reflective constructor that fills defaults for the missing ones.
 * toJson writes the same keys in a fixed order.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.ZonedDateTime

public class ScoringProgressJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ScoringProgress>() {
  /**
   * selectName returns the index of a key in this list, so the when branches 0 to 5 in fromJson
   * must follow this order; any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "context", "trigger",
      "deltaScores", "wlt", "timestamp")

  /**
   * One string adapter serves userId, context and trigger.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  /**
   * The values use the boxed Integer type because a parameterized map type cannot take a primitive
   * argument.
   */
  private val mapOfScoringTypeIntAdapter: JsonAdapter<Map<ScoringType, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, ScoringType::class.java,
      Int::class.javaObjectType), emptySet(), "deltaScores")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "wlt")

  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "timestamp")

  @Volatile
  private var constructorRef:
      Constructor<ScoringProgress>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ScoringProgress").append(')') }

  override fun fromJson(reader: JsonReader): ScoringProgress {
    var userId: String? = null
    var context: String? = null
    var trigger: String? = null
    var deltaScores: Map<ScoringType, Int>? = null
    var wlt: Int? = 0
    var timestamp: ZonedDateTime? = null
    // Bit i stands for key i of options; all 32 bits start set, and reading a key clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for any of the six keys throws JsonDataException through
          // Util.unexpectedNull instead of being stored; a repeated key overwrites the earlier
          // value.
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          context = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("context", "context",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          trigger = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trigger",
              "trigger", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          deltaScores = mapOfScoringTypeIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "deltaScores", "deltaScores", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          wlt = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wlt", "wlt", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          timestamp = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 is -1 with the low six bits cleared, which is reached only when every key
    // appeared. If only timestamp is missing, mask0 stays 0xffffffe0 and the reflective branch
    // runs.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScoringProgress(
        userId = userId!!,
        context = context!!,
        trigger = trigger!!,
        deltaScores = deltaScores!!,
        wlt = wlt!!,
        timestamp = timestamp!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ScoringProgress> = this.constructorRef ?:
          ScoringProgress::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Map::class.java, Int::class.javaPrimitiveType,
          ZonedDateTime::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0 is passed so the constructor uses the declared default for each parameter whose bit
      // is still set; null goes to the trailing DEFAULT_CONSTRUCTOR_MARKER parameter.
      return localConstructor.newInstance(
        userId,
        context,
        trigger,
        deltaScores,
        wlt,
        timestamp,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ScoringProgress?) {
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
    writer.name("deltaScores")
    mapOfScoringTypeIntAdapter.toJson(writer, value_.deltaScores)
    writer.name("wlt")
    intAdapter.toJson(writer, value_.wlt)
    writer.name("timestamp")
    zonedDateTimeAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }
}
