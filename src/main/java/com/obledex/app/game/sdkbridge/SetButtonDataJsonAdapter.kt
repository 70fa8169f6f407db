/*
 * Reads and writes SetButtonData as a JSON object with the keys "position" and "image". fromJson
 * matches each name against the options table, skips unknown names, and collects the two values.
 * It then builds the object after endObject. "position" must be present and non-null, while
 * "image" may be null or missing. toJson writes both names in that order and passes the image,
 * null or not, to the nullable adapter.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetButtonDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SetButtonData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("position",
      "image")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "position")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "image")

  override fun toString(): String = "GeneratedJsonAdapter(SetButtonData)"

  override fun fromJson(reader: JsonReader): SetButtonData {
    var position: String? = null
    var image: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> position = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
            "position", reader)

        // Unlike position, a JSON null here is accepted and stored, and if the key never appears
        // the image stays null.
        1 -> image = nullableStringAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A JSON null for position already threw in the loop. This check only covers a missing key, as
    // in {"image":"x"}.
    return SetButtonData(
        position = position ?: throw Util.missingProperty("position", "position", reader),
        image = image
    )
  }

  override fun toJson(writer: JsonWriter, value_: SetButtonData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("position")
    stringAdapter.toJson(writer, value_.position)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.image)
    writer.endObject()
  }
}
