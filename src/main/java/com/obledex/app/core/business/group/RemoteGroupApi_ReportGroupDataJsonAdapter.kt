/*
 * Converts RemoteGroupApi.ReportGroupData to and from a JSON object with required groupId, type
 * and reason and an optional description. fromJson gathers the values and records in mask0 whether
 * description appeared. It then builds the object in one of two ways. If description appeared, it
 * calls the plain constructor. If not, it calls Kotlin's default-argument constructor, found by
 * reflection and cached in constructorRef, so the class's own default for description applies.
 * toJson always writes all four keys in a fixed order.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteGroupApi_ReportGroupDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteGroupApi.ReportGroupData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("groupId", "type", "reason",
      "description")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "groupId")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  @Volatile
  private var constructorRef: Constructor<RemoteGroupApi.ReportGroupData>? = null

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.ReportGroupData").append(')') 
  }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.ReportGroupData {
    var groupId: String? = null
    var type: GroupType? = null
    var reason: String? = null
    var description: String? = null
    // mask0 starts with every bit set. A set bit tells the default-argument constructor to use the
    // default for the parameter at that position.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
            "groupId", reader)
        1 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> reason = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reason",
            "reason", reader)
        // Bit 3 matches description, the fourth constructor parameter. It is cleared even for an
        // explicit JSON null, so null is passed rather than the default.
        3 -> {
          description = nullableStringAdapter.fromJson(reader)
          // $mask is inverted: non-0 means default for that parameter
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with all four keys present, -1 and 0xfffffff7 gives 0xfffffff7, so the direct
    // constructor runs. With description missing, mask0 stays -1 and the reflective path is taken.
    if (mask0 == 0xfffffff7.toInt()) {
      return RemoteGroupApi.ReportGroupData(
          groupId = groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          reason = reason ?: throw Util.missingProperty("reason", "reason", reader),
          description = description
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        // The parameters are the four properties, then the Int mask and the marker type that
        // Kotlin appends to constructors with default arguments.
        localConstructor = RemoteGroupApi.ReportGroupData::class.java.getDeclaredConstructor(String::
            class.java, GroupType::class.java, String::class.java, String::class.java, Int::
            class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // The required properties are still checked here. The trailing null fills the marker slot,
      // which exists only to distinguish the signature.
      return localConstructor.newInstance(
          groupId ?: throw Util.missingProperty("groupId", "groupId", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          reason ?: throw Util.missingProperty("reason", "reason", reader),
          description,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value`: RemoteGroupApi.ReportGroupData?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groupId")
    stringAdapter.toJson(writer, value.groupId)
    writer.name("type")
    groupTypeAdapter.toJson(writer, value.type)
    writer.name("reason")
    stringAdapter.toJson(writer, value.reason)
    writer.name("description")
    // For a null description, the writer's serializeNulls setting decides whether the key appears
    // as null or is dropped.
    nullableStringAdapter.toJson(writer, value.description)
    writer.endObject()
  }
}
