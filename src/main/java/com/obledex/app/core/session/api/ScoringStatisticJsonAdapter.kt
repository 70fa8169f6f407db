/*
 * Converts ScoringStatistic to and from a JSON object of six integer counters, each optional on
 * input and always written on output. While reading, a bit mask records which members appeared.
 * When all six are present the plain constructor is called. Otherwise the Kotlin synthetic
 * defaults constructor is looked up by reflection, cached, and given the mask so it fills the
 * missing counters with their declared defaults.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ScoringStatisticJsonAdapter(moshi: Moshi) : JsonAdapter<ScoringStatistic>() {
  private val options: JsonReader.Options = JsonReader.Options.of("wins", "losses", "ties",
      "quitted", "started", "total")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "wins")

  /**
   * Caches the reflective constructor; Volatile makes a value set on one thread visible to others,
   * and two threads racing here only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ScoringStatistic>? = null

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ScoringStatistic").append(')') }

  public override fun fromJson(reader: JsonReader): ScoringStatistic {
    var wins: Int? = 0
    var losses: Int? = 0
    var ties: Int? = 0
    var quitted: Int? = 0
    var started: Int? = 0
    var total: Int? = 0
    // Starts as all ones, and each member read clears its own bit, from bit 0 for wins through bit
    // 5 for total; for example, reading only wins and ties clears bits 0 and 2, leaving
    // 0xfffffffa.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          wins = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wins", "wins", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          losses = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("losses", "losses",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          ties = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ties", "ties", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          quitted = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quitted", "quitted",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          started = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("started", "started",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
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
    // 0xffffffc0 is all ones with the low six bits cleared, which means every member was read, so
    // none of the non-null assertions below can fail.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScoringStatistic(
          wins = wins!!,
          losses = losses!!,
          ties = ties!!,
          quitted = quitted!!,
          started = started!!,
          total = total!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, which applies the defaults
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ScoringStatistic> = this.constructorRef ?:
          ScoringStatistic::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
          Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passes the mask so that each set bit tells the constructor to use that parameter's
      // default, and the zeros held in the unread locals are ignored.
      return localConstructor.newInstance(
          wins,
          losses,
          ties,
          quitted,
          started,
          total,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Every counter is written, including zeros, so the output always carries all six members.
   */
  public override fun toJson(writer: JsonWriter, value_: ScoringStatistic?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("wins")
    intAdapter.toJson(writer, value_.wins)
    writer.name("losses")
    intAdapter.toJson(writer, value_.losses)
    writer.name("ties")
    intAdapter.toJson(writer, value_.ties)
    writer.name("quitted")
    intAdapter.toJson(writer, value_.quitted)
    writer.name("started")
    intAdapter.toJson(writer, value_.started)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.endObject()
  }
}
