/*
 * Converts between JSON objects and RemoteAssetApi.RedeemCodeData, whose one required field is the
 * string "code". fromJson reads it through a String adapter taken from the given Moshi, skips any
 * other key together with its value, and throws if code is absent or null. toJson writes an object
 * with that single key.
 */
package com.obledex.app.billing.data.datasource.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteAssetApi_RedeemCodeDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteAssetApi.RedeemCodeData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  public override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RemoteAssetApi.RedeemCodeData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteAssetApi.RedeemCodeData {
    var code: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // For {"code":"A1","x":2}, index 0 reads "A1" and "x" goes to the -1 branch.
            // {"code":null} throws here, before the missing-property check is reached.
            code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteAssetApi.RedeemCodeData(
        code = code ?: throw Util.missingProperty("code", "code", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteAssetApi.RedeemCodeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.endObject()
  }
}
