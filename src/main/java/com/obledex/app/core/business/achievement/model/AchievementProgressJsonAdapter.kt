/*
 * Converts AchievementProgress to and from a JSON object with the keys id, name, origin and
 * progress, in the shape of a Moshi generated adapter. Reading collects each field into a nullable
 * local and builds the object only after the whole object is read, so all four keys must be
 * present. Writing emits the four keys in a fixed order. String and Int conversion is delegated to
 * adapters looked up from the given Moshi instance.
 */
package com.obledex.app.core.business.achievement.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class AchievementProgressJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AchievementProgress>() {
  /**
   * The names' order fixes the indexes 0 to 3 that fromJson's when matches, so reordering one
   * without the other mismatches the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "origin",
      "progress")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "progress")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("AchievementProgress").append(')') }

  public override fun fromJson(reader: JsonReader): AchievementProgress {
    var id: String? = null
    var name: String? = null
    var origin: String? = null
    var progress: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a key not in options. A JSON null for a known key throws at once
      // through unexpectedNull, and a repeated key keeps its last value.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> origin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("origin",
            "origin", reader)
        3 -> progress = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress",
            "progress", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object throws missingProperty here. For example,
    // {"id":"a","name":"b","origin":"c"} fails on progress.
    return AchievementProgress(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        origin = origin ?: throw Util.missingProperty("origin", "origin", reader),
        progress = progress ?: throw Util.missingProperty("progress", "progress", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AchievementProgress?) {
    // Writing a null value throws, so a caller must wrap the adapter in nullSafe() to write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("origin")
    stringAdapter.toJson(writer, value_.origin)
    writer.name("progress")
    intAdapter.toJson(writer, value_.progress)
    writer.endObject()
  }
}
