/*
 * Converts RemoteGroupApi.AddGroupMembersData to and from a JSON object holding groupId, type and
 * a members array. Reading keeps recognised keys in nullable locals and ignores unknown keys. The
 * object is constructed after the closing brace, so a missing key can be reported. Writing emits
 * the three keys in a fixed order, and each element of members goes through the adapter Moshi
 * supplies for AddMember.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteGroupApi_AddGroupMembersDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGroupApi.AddGroupMembersData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "members")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  /**
   * Built from a parameterized List<AddMember> type, so Moshi returns a list adapter that hands
   * each element to the AddMember adapter.
   */
  private val listOfAddMemberAdapter: JsonAdapter<List<AddMember>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AddMember::class.java), emptySet(),
      "members")

  /**
   * Initial capacity 56 equals the length of the built text: 21 for the prefix, 34 for the class
   * name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.AddGroupMembersData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.AddGroupMembersData {
    var groupId: String? = null
    var type: GroupType? = null
    var members: List<AddMember>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)

        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)

        // Only a null for the whole array is rejected here; an empty array yields an empty list
        // and is accepted.
        2 -> members = listOfAddMemberAdapter.fromJson(reader) ?: throw Util.unexpectedNull("members",
            "members", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteGroupApi.AddGroupMembersData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        members = members ?: throw Util.missingProperty("members", "members", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.AddGroupMembersData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groupId")
    stringAdapter.toJson(writer, value_.groupId)
    writer.name("type")
    groupTypeAdapter.toJson(writer, value_.type)
    writer.name("members")
    // The list is written whole, so an empty members list becomes an empty JSON array.
    listOfAddMemberAdapter.toJson(writer, value_.members)
    writer.endObject()
  }
}
