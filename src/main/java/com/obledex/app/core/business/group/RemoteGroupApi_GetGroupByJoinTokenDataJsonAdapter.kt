/*
 * Maps RemoteGroupApi.GetGroupByJoinTokenData to and from a JSON object whose only member is the
 * required string "joinToken". fromJson loops over the object's members, keeps the one it knows
 * and skips the rest, then builds the object once endObject has run. toJson writes that single
 * member.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteGroupApi_GetGroupByJoinTokenDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGroupApi.GetGroupByJoinTokenData>() {
  /**
   * With one name in the table, only index 0 is handled and every other member falls through to
   * the -1 branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("joinToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "joinToken")

  public override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.GetGroupByJoinTokenData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.GetGroupByJoinTokenData {
    var joinToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is refused here instead of being stored and reported later as
        // missing.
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
    // An object with no "joinToken" member, even an empty {}, ends in missingProperty here.
    return RemoteGroupApi.GetGroupByJoinTokenData(
        joinToken = joinToken ?: throw Util.missingProperty("joinToken", "joinToken", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.GetGroupByJoinTokenData?) {
    // Writing null fails at once, and callers wrap the adapter with nullSafe when they need to
    // write null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("joinToken")
    stringAdapter.toJson(writer, value_.joinToken)
    writer.endObject()
  }
}
