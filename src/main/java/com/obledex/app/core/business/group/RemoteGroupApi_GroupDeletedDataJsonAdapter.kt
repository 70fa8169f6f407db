/*
 * Converts the group-deleted payload between a JSON object and GroupDeletedData. Fields are read
 * by name in any order, and unknown keys are skipped. They are written back as groupId, then type.
 * Both fields are required and non-null, so decoding fails if either is absent or explicitly null.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.group.RemoteGroupApi.GroupDeletedData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RemoteGroupApi_GroupDeletedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<GroupDeletedData>() {
  /**
   * Name indices match the when branches in fromJson: 0 is groupId, 1 is type, and selectName
   * returns -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  override fun toString(): String =
      buildString(53) { append("GeneratedJsonAdapter(RemoteGroupApi.GroupDeletedData)") }

  /**
   * If a key repeats, the later value overwrites the earlier one.
   */
  override fun fromJson(reader: JsonReader): GroupDeletedData {
    var groupId: String? = null
    var type: GroupType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
              "groupId", reader)
        }
        1 -> {
          type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field still null here never appeared in the object, so it is reported as a missing
    // property rather than an unexpected null.
    return GroupDeletedData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GroupDeletedData?) {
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
