/*
 * Reads and writes RemoteGroupApi.DeleteGroupJoinTokenData as a JSON object with a "groupId"
 * string and a "type" GroupType, and both must be present and non-null. Each value goes through an
 * adapter that the constructor takes from Moshi. fromJson skips any other member and checks for
 * missing values only once the object is closed.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteGroupApi_DeleteGroupJoinTokenDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGroupApi.DeleteGroupJoinTokenData>() {
  /**
   * Position in this list is the index selectName gives back: 0 for "groupId", 1 for "type", and
   * -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  public override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.DeleteGroupJoinTokenData").append(')')
      }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.DeleteGroupJoinTokenData {
    var groupId: String? = null
    var type: GroupType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For input such as {"groupId":null,"type":...}, this line throws, whereas {"type":...}
        // alone gets through the loop and fails at the missingProperty check below. A repeated
        // name simply overwrites the earlier value.
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)
        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName and skipValue both run so that the reader moves past the unknown member's
          // name and its value, whatever kind of value it is.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The elvis throws run in argument order, so when both values are missing, the error names
    // "groupId".
    return RemoteGroupApi.DeleteGroupJoinTokenData(
        groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.DeleteGroupJoinTokenData?) {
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
