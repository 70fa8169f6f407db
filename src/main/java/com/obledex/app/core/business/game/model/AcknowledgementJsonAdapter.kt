/*
 * Converts Acknowledgement to and from a JSON object with the keys index, backend and players.
 * Reading matches each key against a fixed options table, hands each value to an Int or List<Int>
 * adapter obtained from Moshi, and skips unknown keys. All three keys must appear with non-null
 * values, or reading throws. Writing emits the three keys in the same order.
 */
package com.obledex.app.core.business.game.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AcknowledgementJsonAdapter(moshi: Moshi) : JsonAdapter<Acknowledgement>() {
  /**
   * The position of a name in this table is the number selectName returns, so the when branches
   * below depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("index", "backend", "players")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "index")

  private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "players")

  override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("Acknowledgement").append(')') }

  override fun fromJson(reader: JsonReader): Acknowledgement {
    var index: Int? = null
    var backend: Int? = null
    var players: List<Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key keeps its last value, since each match overwrites the local variable.
      when (reader.selectName(this.options)) {
        // An explicit JSON null is rejected here; a key that never appears is caught after the
        // loop instead.
        0 -> index = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index", reader)
        1 -> backend = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backend", "backend", reader)
        2 -> players = this.listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("players", "players", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Acknowledgement(
        index = index ?: throw Util.missingProperty("index", "index", reader),
        backend = backend ?: throw Util.missingProperty("backend", "backend", reader),
        players = players ?: throw Util.missingProperty("players", "players", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Acknowledgement?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("index")
    this.intAdapter.toJson(writer, value_.index)
    writer.name("backend")
    this.intAdapter.toJson(writer, value_.backend)
    writer.name("players")
    this.listOfIntAdapter.toJson(writer, value_.players)
    writer.endObject()
  }
}
