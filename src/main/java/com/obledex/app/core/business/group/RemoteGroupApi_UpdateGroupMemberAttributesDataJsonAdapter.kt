/*
 * Converts UpdateGroupMemberAttributesData to and from a JSON object with the keys groupId, type
 * and update. Each field goes through its own sub-adapter, taken from the Moshi instance when the
 * adapter is built. fromJson reads keys in any order into nullable locals and builds the object
 * only after the closing brace. toJson always writes the three keys in a fixed order.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.group.RemoteGroupApi.UpdateGroupMemberAttributesData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class RemoteGroupApi_UpdateGroupMemberAttributesDataJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateGroupMemberAttributesData>() {
  /**
   * The index of each name here is what selectName returns: groupId is 0, type 1 and update 2.
   * Reordering this list means changing the branches in fromJson to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "update")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  /**
   * Map values are typed Any?, so nested JSON is read into Moshi's plain types (a JSON number
   * arrives as Double, for example). Only the map itself is required to be non-null.
   */
  private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.javaObjectType), emptySet(), "update")

  override fun toString(): String = "GeneratedJsonAdapter(RemoteGroupApi.UpdateGroupMemberAttributesData)"

  override fun fromJson(reader: JsonReader): UpdateGroupMemberAttributesData {
    var groupId: String? = null
    var type: GroupType? = null
    var update: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one. An explicit JSON null
      // for any of the three keys throws instead of being treated as absent.
      when (reader.selectName(options)) {
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)
        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> update = mapOfStringNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("update",
            "update", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are reported only here, after the whole object has been consumed. For example,
    // input with groupId and type but no update throws for update.
    return UpdateGroupMemberAttributesData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        update = update ?: throw Util.missingProperty("update", "update", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UpdateGroupMemberAttributesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groupId")
    stringAdapter.toJson(writer, value_.groupId)
    writer.name("type")
    groupTypeAdapter.toJson(writer, value_.type)
    writer.name("update")
    mapOfStringNullableAnyAdapter.toJson(writer, value_.update)
    writer.endObject()
  }
}
