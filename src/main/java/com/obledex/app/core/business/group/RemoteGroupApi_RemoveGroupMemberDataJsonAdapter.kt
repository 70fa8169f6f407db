/*
 * Converts RemoteGroupApi.RemoveGroupMemberData to and from a JSON object with the required keys
 * groupId, type and userId. fromJson matches each name against the options table and hands its
 * value to the String or GroupType adapter, both taken from Moshi once in the constructor. It
 * builds the object only after the closing brace. toJson writes the same three keys in a fixed
 * order. Beyond those delegate adapters the class holds no state between calls.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteGroupApi_RemoveGroupMemberDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteGroupApi.RemoveGroupMemberData>() {
  /**
   * selectName returns a name's position in this list, so this order fixes the 0, 1 and 2 branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "userId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  /**
   * 58 is the exact length: 21 for the prefix, 36 for the class name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.RemoveGroupMemberData").append(')') 
  }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.RemoveGroupMemberData {
    var groupId: String? = null
    var type: GroupType? = null
    var userId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key given twice keeps its last value. An explicit JSON null throws here, before the
        // missing-property check runs.
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)
        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys are reported only here, after endObject has consumed the whole object.
    return RemoteGroupApi.RemoveGroupMemberData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value`: RemoteGroupApi.RemoveGroupMemberData?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groupId")
    stringAdapter.toJson(writer, value.groupId)
    writer.name("type")
    groupTypeAdapter.toJson(writer, value.type)
    writer.name("userId")
    stringAdapter.toJson(writer, value.userId)
    writer.endObject()
  }
}
