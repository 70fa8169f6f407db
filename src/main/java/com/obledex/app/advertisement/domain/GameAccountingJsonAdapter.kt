/*
 * Converts GameAccounting to and from a JSON object with four fields. Reading matches each name
 * against a fixed option list, rejects null values and clears one bit of a mask per field found.
 * If every field appeared, the constructor is called directly. Otherwise the mask goes to the
 * defaults constructor, which is looked up by reflection once and then cached. Writing always
 * emits all four fields in the same order.
 */
package com.obledex.app.advertisement.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class GameAccountingJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GameAccounting>() {
  /**
   * The order here fixes the indices that selectName returns: 0 gameUnits, 1 active, 2 ackIndex, 3
   * limitIncrease.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "gameUnits",
      "active",
      "ackIndex",
      "limitIncrease",
  )

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "gameUnits")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "active")

  /**
   * This one Int adapter serves both ackIndex and limitIncrease.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "ackIndex")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("GameAccounting").append(')') }

  /**
   * Filled on the first fromJson that has a missing field. Volatile makes the cached reference
   * visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<GameAccounting>? = null

  override fun fromJson(reader: JsonReader): GameAccounting {
    var gameUnits0: Long? = 0L
    var active0: Boolean? = false
    var ackIndex0: Int? = 0
    var limitIncrease0: Int? = 0
    // All bits start set, and bit n is cleared when field n is read. For example, reading only
    // gameUnits and active gives -1 and ~1 and ~2, which is 0xfffffffc.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown names are dropped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          gameUnits0 = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameUnits",
              "gameUnits", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          active0 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active",
              reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          ackIndex0 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ackIndex",
              "ackIndex", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          limitIncrease0 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limitIncrease",
              "limitIncrease", reader)
          mask0 = mask0 and 8.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // This holds only when the low four bits are all cleared, so every field was present. The
    // example value 0xfffffffc fails it, which sends ackIndex and limitIncrease to their defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return GameAccounting(
        gameUnits = gameUnits0!!,
        active = active0!!,
        ackIndex = ackIndex0!!,
        limitIncrease = limitIncrease0!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GameAccounting> =
          this.constructorRef ?: GameAccounting::class.java.getDeclaredConstructor(
          Long::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also{ this.constructorRef = it }
      // Missing fields still pass their initial zero or false, and the mask bits tell the
      // constructor to replace them with defaults. The trailing null fills the marker parameter.
      return localConstructor.newInstance(
          gameUnits0,
          active0,
          ackIndex0,
          limitIncrease0,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GameAccounting?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, even when it holds a default value.
    writer.beginObject()
    writer.name("gameUnits")
    longAdapter.toJson(writer, value_.gameUnits)
    writer.name("active")
    booleanAdapter.toJson(writer, value_.active)
    writer.name("ackIndex")
    intAdapter.toJson(writer, value_.ackIndex)
    writer.name("limitIncrease")
    intAdapter.toJson(writer, value_.limitIncrease)
    writer.endObject()
  }
}
