/*
 * Maps a JSON object holding one required integer key, timezoneOffset, to GetAssetActionsData and
 * back through Moshi's Int adapter. fromJson skips every other key and throws if the value is null
 * or the key never appears. toJson writes that single key.
 */
package com.obledex.app.billing.data.datasource.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteAssetApi_GetAssetActionsDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteAssetApi.GetAssetActionsData>() {
  /**
   * With one name, selectName returns 0 for timezoneOffset and -1 for anything else, and the when
   * below covers both results.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("timezoneOffset")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "timezoneOffset")

  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.GetAssetActionsData").append(')')
      }

  override fun fromJson(reader: JsonReader): RemoteAssetApi.GetAssetActionsData {
    reader.beginObject()
    var timezoneOffset: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A fractional or non-numeric value is rejected by the Int adapter rather than rounded.
        0 -> timezoneOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timezoneOffset",
            "timezoneOffset", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // The missing-key check comes after endObject, so an object with only unknown keys is fully
    // skipped before the error.
    reader.endObject()
    return RemoteAssetApi.GetAssetActionsData(
      timezoneOffset = timezoneOffset ?: throw Util.missingProperty("timezoneOffset",
          "timezoneOffset", reader)
      )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.GetAssetActionsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timezoneOffset")
    intAdapter.toJson(writer, value_.timezoneOffset)
    writer.endObject()
  }
}
