/*
 * Converts RemoteGroupApi.ChangeGroupMemberRoleData to and from a JSON object with groupId, type,
 * userId and role, with the same keys and handling as the add-member payload. fromJson gathers
 * values into nullable locals while skipping unknown keys. After endObject it requires all four,
 * turning each absence into a missingProperty failure. toJson refuses a null value and writes the
 * keys in the order listed in options.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteGroupApi_ChangeGroupMemberRoleDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGroupApi.ChangeGroupMemberRoleData>() {
  /**
   * selectName returns 0 to 3 by position in this list, or -1 for a name not listed, and that
   * value drives the when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "userId",
      "role")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  private val memberRoleAdapter: JsonAdapter<MemberRole> = moshi.adapter(MemberRole::class.java,
      emptySet(), "role")

  /**
   * Capacity 62 is the exact length of the text: 21 for the prefix, 40 for the class name and 1
   * for the parenthesis.
   */
  public override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.ChangeGroupMemberRoleData")
      append(')') }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.ChangeGroupMemberRoleData {
    var groupId: String? = null
    var type: GroupType? = null
    var userId: String? = null
    var role: MemberRole? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)

        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)

        2 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)

        // role goes through the MemberRole adapter, so any failure from that adapter propagates
        // and stops the read before an object is built.
        3 -> role = memberRoleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role",
            reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject consumes the closing brace, so the reader sits after this object whether the
    // checks below throw or return.
    reader.endObject()
    return RemoteGroupApi.ChangeGroupMemberRoleData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        role = role ?: throw Util.missingProperty("role", "role", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.ChangeGroupMemberRoleData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groupId")
    stringAdapter.toJson(writer, value_.groupId)
    writer.name("type")
    groupTypeAdapter.toJson(writer, value_.type)
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("role")
    memberRoleAdapter.toJson(writer, value_.role)
    writer.endObject()
  }
}
