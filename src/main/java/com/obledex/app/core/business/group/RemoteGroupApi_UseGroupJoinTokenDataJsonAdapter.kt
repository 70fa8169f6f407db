/*
 * Reads and writes UseGroupJoinTokenData as a JSON object with the single key joinToken, passing
 * the string through a Moshi string adapter. fromJson ignores any other keys, and throws if
 * joinToken is either null or absent. toJson rejects a null value rather than writing JSON null.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.group.RemoteGroupApi.UseGroupJoinTokenData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RemoteGroupApi_UseGroupJoinTokenDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<UseGroupJoinTokenData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("joinToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "joinToken")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteGroupApi.UseGroupJoinTokenData)"

  override fun fromJson(reader: JsonReader): UseGroupJoinTokenData {
    var joinToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for joinToken and -1 for any other key. Skipping both the name and the
      // value keeps the reader on the next key.
      when (reader.selectName(options)) {
        0 -> joinToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("joinToken",
            "joinToken", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UseGroupJoinTokenData(
        joinToken = joinToken ?: throw Util.missingProperty("joinToken", "joinToken", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UseGroupJoinTokenData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("joinToken")
    stringAdapter.toJson(writer, value_.joinToken)
    writer.endObject()
  }
}
