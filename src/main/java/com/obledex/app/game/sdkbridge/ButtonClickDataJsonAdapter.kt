/*
 * Reads and writes ButtonClickData as a JSON object whose only key is position, using the String
 * adapter from Moshi for the value. Any other keys are skipped, and writing emits just that one
 * key.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ButtonClickDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ButtonClickData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("position")

  private val stringAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "position")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ButtonClickData").append(')')
    }

  override fun fromJson(reader: JsonReader): ButtonClickData {
    var position: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null position throws at once, and if the key repeats, the last value is kept.
        0 -> position = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("position", "position", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-key check sits inline in the constructor call, so {} fails only after endObject
    // has consumed the object.
    return ButtonClickData(
      position = position ?: throw Util.missingProperty("position", "position", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ButtonClickData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("position")
    stringAdapter.toJson(writer, value_.position)
    writer.endObject()
  }
}
