/*
 * Converts RemoteGroupApi.GroupCreatedData to and from a JSON object that wraps one required
 * member, "group". That member is decoded and encoded by the Group adapter that Moshi supplies.
 * fromJson skips every other member and builds the result after the object is closed.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteGroupApi_GroupCreatedDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGroupApi.GroupCreatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("group")

  /**
   * The nested object is handled entirely by this adapter, so how Group itself looks in JSON is
   * decided wherever Moshi gets that adapter from.
   */
  private val groupAdapter: JsonAdapter<Group> = moshi.adapter(Group::class.java, emptySet(),
      "group")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.GroupCreatedData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.GroupCreatedData {
    var group: Group? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // {"group":null} fails here, while an object with no "group" member fails at
        // missingProperty after the loop.
        0 -> group = groupAdapter.fromJson(reader) ?: throw Util.unexpectedNull("group", "group",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteGroupApi.GroupCreatedData(
        group = group ?: throw Util.missingProperty("group", "group", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.GroupCreatedData?) {
    // A null value is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("group")
    // The group is written between beginObject and endObject, so it always comes out nested under
    // "group".
    groupAdapter.toJson(writer, value_.group)
    writer.endObject()
  }
}
