/*
 * Converts RemoteGroupApi.ResetGroupJoinTokenData to and from a JSON object holding only groupId
 * and type, both required. fromJson matches each name against options and decodes values with the
 * String and GroupType adapters taken from Moshi at construction. It skips any other key along
 * with its value and builds the object after the closing brace. toJson writes the two keys in that
 * order.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteGroupApi_ResetGroupJoinTokenDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteGroupApi.ResetGroupJoinTokenData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  /**
   * 60 is the exact length: 21 for the prefix, 38 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.ResetGroupJoinTokenData").append(')') 
  }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.ResetGroupJoinTokenData {
    var groupId: String? = null
    var type: GroupType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)
        // A repeated key overwrites the earlier value. A null value throws at once with the JSON
        // path taken from the reader.
        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws here, while a key present with a null value already threw inside the
    // loop, so the two cases give different errors.
    return RemoteGroupApi.ResetGroupJoinTokenData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, `value`: RemoteGroupApi.ResetGroupJoinTokenData?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groupId")
    stringAdapter.toJson(writer, value.groupId)
    writer.name("type")
    groupTypeAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
