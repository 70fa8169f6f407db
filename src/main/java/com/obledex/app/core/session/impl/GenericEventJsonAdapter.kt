/*
 * Converts GenericEvent to and from JSON. name and version are required strings, while
 * commandReference and correlationId may be null or absent. fromJson collects the fields into
 * local nullables and skips unknown keys. It checks the required fields only after the object has
 * ended.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("ClassName")
public class GenericEventJsonAdapter(moshi: Moshi) : JsonAdapter<GenericEvent>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("name", "version", "commandReference", "correlationId")

  /**
   * This adapter handles the required fields. A JSON null read through it is rejected at once with
   * unexpectedNull.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "commandReference")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("GenericEvent").append(')')
  }

  override fun fromJson(reader: JsonReader): GenericEvent {
    var name: String? = null
    var version: String? = null
    var commandReference: String? = null
    var correlationId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
        }
        1 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
              "version", reader)
        }
        // Nullable fields accept both a JSON null and a missing key, and either way the field
        // stays null.
        2 -> commandReference = nullableStringAdapter.fromJson(reader)
        3 -> correlationId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key that never appeared fails here with missingProperty, after the whole object
    // has been read.
    return GenericEvent(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader),
        commandReference = commandReference,
        correlationId = correlationId
    )
  }

  override fun toJson(writer: JsonWriter, value_: GenericEvent?) {
    // Callers must wrap this adapter with nullSafe to write null values. Otherwise toJson writes
    // all four keys, including the null ones.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("commandReference")
    nullableStringAdapter.toJson(writer, value_.commandReference)
    writer.name("correlationId")
    nullableStringAdapter.toJson(writer, value_.correlationId)
    writer.endObject()
  }
}
