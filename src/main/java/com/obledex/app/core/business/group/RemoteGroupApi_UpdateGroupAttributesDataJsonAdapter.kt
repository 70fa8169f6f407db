/*
 * Converts RemoteGroupApi.UpdateGroupAttributesData to and from a JSON object with groupId, type
 * and an update object of free-form attribute values. fromJson reads the three keys through the
 * options table. It delegates the strings, the GroupType and the map to adapters obtained once
 * from Moshi, then builds the object after the closing brace. toJson writes the same keys in a
 * fixed order. The adapter does not check which keys the update map contains.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteGroupApi_UpdateGroupAttributesDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteGroupApi.UpdateGroupAttributesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "update")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  /**
   * This is built from MutableMap with String keys and Any values, so each entry may hold any JSON
   * value, including null. With Moshi's built-in handling of Any, nested objects become maps,
   * arrays become lists and numbers become Double, so {"limit": 5} reads back as 5.0.
   */
  private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(
      MutableMap::class.java, String::class.java, Any::class.java), emptySet(), "update")

  /**
   * 62 is the exact length: 21 for the prefix, 40 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.UpdateGroupAttributesData").append(')')
      
  }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.UpdateGroupAttributesData {
    var groupId: String? = null
    var type: GroupType? = null
    var update: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)
        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        // The map itself must not be null, though its values may be. An empty object {} is
        // accepted as an empty map.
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
    return RemoteGroupApi.UpdateGroupAttributesData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        update = update ?: throw Util.missingProperty("update", "update", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value`: RemoteGroupApi.UpdateGroupAttributesData?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groupId")
    stringAdapter.toJson(writer, value.groupId)
    writer.name("type")
    groupTypeAdapter.toJson(writer, value.type)
    writer.name("update")
    // Entries are written back through the same Any handling, with whatever keys and iteration
    // order the map holds.
    mapOfStringNullableAnyAdapter.toJson(writer, value.update)
    writer.endObject()
  }
}
