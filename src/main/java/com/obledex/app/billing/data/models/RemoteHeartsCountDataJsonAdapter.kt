/*
 * Converts RemoteHeartsCountData to and from a JSON object with one required integer key, "count";
 * any other key is skipped when reading.
 */
package com.obledex.app.billing.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteHeartsCountDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteHeartsCountData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("count")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "count")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("RemoteHeartsCountData").append(')') }

  override fun fromJson(reader: JsonReader): RemoteHeartsCountData {
    // Boxed and null until read, so a missing key can be detected after the loop; a repeated key
    // keeps the last value.
    var count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails instead of becoming a count.
        0 -> count = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("count", "count", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "count" key throws through missingProperty.
    return RemoteHeartsCountData(
        count = count ?: throw Util.missingProperty("count", "count", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteHeartsCountData?) {
    // Nullable values need this adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
