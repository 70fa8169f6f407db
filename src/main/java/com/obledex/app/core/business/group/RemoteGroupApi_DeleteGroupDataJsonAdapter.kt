/*
 * Converts RemoteGroupApi.DeleteGroupData to and from a JSON object with two required members,
 * "groupId" as a string and "type" as a GroupType, and hands each value to an adapter taken from
 * the Moshi instance passed to the constructor. fromJson collects both values into locals while it
 * walks the object and builds the result only after endObject. toJson writes the same two names in
 * a fixed order.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteGroupApi_DeleteGroupDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGroupApi.DeleteGroupData>() {
  /**
   * selectName returns a value's position in this list, so "groupId" is 0 and "type" is 1, and
   * these positions must stay in step with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.DeleteGroupData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.DeleteGroupData {
    var groupId: String? = null
    var type: GroupType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A member present with a JSON null fails here with unexpectedNull, while a member that is
        // absent fails later with missingProperty. If a name repeats, the last value wins.
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId", "groupId", reader)
        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteGroupApi.DeleteGroupData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.DeleteGroupData?) {
    // A null value is rejected here, so nullable values have to go through the nullSafe wrapper
    // named in the message.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groupId")
    stringAdapter.toJson(writer, value_.groupId)
    writer.name("type")
    groupTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
