/*
 * Reads and writes VersionData2 as a JSON object with one string field, version. fromJson matches
 * names against a precomputed options table, keeps the last version value seen, and skips unknown
 * keys. It fails if version is null or never appears. toJson rejects a null value and writes only
 * that field.
 */
package com.obledex.app.core.datastore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** ktlint-disable */
@Suppress("DEPRECATION", "ktlint:standard:max-line-length")
internal class VersionData2JsonAdapter(moshi: Moshi) : JsonAdapter<VersionData2>() {
  /**
   * selectName returns index 0 for version and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "version")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("VersionData2").append(')')
  }

  override fun fromJson(reader: JsonReader): VersionData2 {
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                "version", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Input such as {"other":1} reaches this point with version still null, so missingProperty is
    // thrown.
    return VersionData2(
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: VersionData2?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
