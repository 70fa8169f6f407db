/*
 * Converts ProgressDescription to and from a JSON object whose keys match, winfactor and
 * streakbonus are all required integers. One shared Int adapter handles every value. Reading
 * matches keys by index, skips unknown ones and builds the object only after the closing brace;
 * writing emits the three keys in that order.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProgressDescriptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProgressDescription>() {
  private val options: JsonReader.Options = JsonReader.Options.of("match",
      "winfactor",
      "streakbonus")

  /**
   * Registered under the name match but reused for all three fields, since each is a non-null Int.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "match")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ProgressDescription").append(')') }

  public override fun fromJson(reader: JsonReader): ProgressDescription {
    var match: Int? = null
    var winfactor: Int? = null
    var streakbonus: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key present with a JSON null fails here with unexpectedNull; a repeated key keeps its
        // last value.
        0 -> match = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("match", "match",
            reader)
        1 -> winfactor = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("winfactor",
            "winfactor", reader)
        2 -> streakbonus = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streakbonus",
            "streakbonus", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field absent from the object fails with missingProperty, and the error names the first
    // missing one in the order match, winfactor, streakbonus.
    return ProgressDescription(
        match = match ?: throw Util.missingProperty("match", "match", reader),
        winfactor = winfactor ?: throw Util.missingProperty("winfactor", "winfactor", reader),
        streakbonus = streakbonus ?: throw Util.missingProperty("streakbonus", "streakbonus",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProgressDescription?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("match")
      intAdapter.toJson(writer, value_.match)
      writer.name("winfactor")
      intAdapter.toJson(writer, value_.winfactor)
      writer.name("streakbonus")
      intAdapter.toJson(writer, value_.streakbonus)
      writer.endObject()
  }
}
