/*
 * Converts GroupSelectorByGroupId to and from a JSON object with keys type, groupId and groupType.
 * fromJson collects the fields in any order and skips unknown keys. It then builds the object
 * directly when type was present, or through the Kotlin defaults constructor when it was not,
 * since type is the only parameter with a default. groupId and groupType are required: an absent
 * one raises a missing-property error and an explicit null raises an unexpected-null error.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.group.RemoteGroupApi.GroupSelectorByGroupId
import com.obledex.app.core.business.group.RemoteGroupApi.GroupSelectorType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RemoteGroupApi_GroupSelectorByGroupIdJsonAdapter(moshi: Moshi) :
    JsonAdapter<GroupSelectorByGroupId>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "groupId", "groupType")

  private val groupSelectorTypeAdapter: JsonAdapter<GroupSelectorType> = moshi.adapter(GroupSelectorType::class.java,
      emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "groupType")

  /**
   * Looked up lazily on the first decode that lacks type and reused afterwards; marked volatile so
   * other threads see the cached value.
   */
  @Volatile
  private var constructorRef: Constructor<GroupSelectorByGroupId>? = null

  override fun toString(): String =
      buildString(59) { append("GeneratedJsonAdapter(RemoteGroupApi.GroupSelectorByGroupId)") }

  override fun fromJson(reader: JsonReader): GroupSelectorByGroupId {
    var type: GroupSelectorType? = null
    var groupId: String? = null
    var groupType: GroupType? = null
    reader.beginObject()
    // Bit 0 stands for type. A set bit means the parameter was not read and should take its
    // default, so starting from -1 marks every default as unused.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = groupSelectorTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
          // Clears bit 0, e.g. -1 becomes 0xfffffffe, the value tested after the loop.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
              "groupId", reader)
        }
        2 -> {
          groupType = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupType",
              "groupType", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bit 0 is clear only after type was assigned a non-null value, so the cast below cannot meet
    // null.
    if (mask0 == 0xfffffffe.toInt()) {
      // Every parameter with a default value was read, invoke the constructor directly.
      return GroupSelectorByGroupId(
          type = type as GroupSelectorType,
          groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
          groupType = groupType ?: throw Util.missingProperty("groupType", "groupType", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GroupSelectorByGroupId> = this.constructorRef ?:
          GroupSelectorByGroupId::class.java.getDeclaredConstructor(GroupSelectorType::class.java,
          String::class.java, GroupType::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The required fields are checked first. The set bit 0 in mask0 then makes the defaults
      // constructor substitute the declared default for type, which is still null here.
      return localConstructor.newInstance(
          type,
          groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
          groupType ?: throw Util.missingProperty("groupType", "groupType", reader),
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes all three fields in the same order, whether or not they were present when decoded.
   */
  override fun toJson(writer: JsonWriter, value_: GroupSelectorByGroupId?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    groupSelectorTypeAdapter.toJson(writer, value_.type)
    writer.name("groupId")
    stringAdapter.toJson(writer, value_.groupId)
    writer.name("groupType")
    groupTypeAdapter.toJson(writer, value_.groupType)
    writer.endObject()
  }
}
