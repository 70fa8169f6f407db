/*
 * Converts RemoteGroupApi.AddGroupMemberData to and from a JSON object with the keys groupId,
 * type, userId and role. fromJson walks the object once, keeping each recognised key in a nullable
 * local and skipping any other key. It builds the data class only after endObject, so a key that
 * never appeared can be reported. toJson writes the four keys in a fixed order through the same
 * delegate adapters, which are resolved from the Moshi instance once, at construction.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteGroupApi_AddGroupMemberDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGroupApi.AddGroupMemberData>() {
  /**
   * The position of each name here is the index selectName returns, so the order must match the
   * when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "userId",
      "role")

  /**
   * One adapter serves both groupId and userId; the last argument only names the property in
   * lookup errors.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  private val memberRoleAdapter: JsonAdapter<MemberRole> = moshi.adapter(MemberRole::class.java,
      emptySet(), "role")

  public override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.AddGroupMemberData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.AddGroupMemberData {
    var groupId: String? = null
    var type: GroupType? = null
    var userId: String? = null
    var role: MemberRole? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, while an explicit JSON null throws instead
        // of leaving the field unset.
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)

        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)

        2 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)

        3 -> role = memberRoleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role",
            reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object reaches here as null and fails through missingProperty, so all
    // four keys are required.
    return RemoteGroupApi.AddGroupMemberData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        role = role ?: throw Util.missingProperty("role", "role", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.AddGroupMemberData?) {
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
