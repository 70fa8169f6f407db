/*
 * Converts RemoteGroupApi.CreateGroupData to and from a JSON object with type, name and an
 * optional, nullable language. fromJson records in a bit mask whether language appeared. When it
 * did, the primary constructor is called; when it did not, a reflective constructor that applies
 * the class's default for language is used. That constructor is looked up once and cached in
 * constructorRef for later reads, and toJson writes the keys in a fixed order.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteGroupApi_CreateGroupDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGroupApi.CreateGroupData>() {
  @Volatile
  private var constructorRef: Constructor<RemoteGroupApi.CreateGroupData>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("type", "name", "language")

  private val groupTypeAdapter: JsonAdapter<GroupType> = moshi.adapter(GroupType::class.java,
      emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Unlike stringAdapter, this adapter accepts JSON null, so "language": null yields null instead
   * of throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "language")

  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.CreateGroupData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.CreateGroupData {
    var type: GroupType? = null
    var name: String? = null
    var language: String? = null
    // Each set bit marks a constructor parameter that should still get its default, and -1 starts
    // with every bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = groupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)

        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)

        2 -> {
          language = nullableStringAdapter.fromJson(reader)
          // Clears bit 2, the position of language: -1 and 0xfffffffb leaves 0xfffffffb, the value
          // tested after the loop.
          mask0 = mask0 and 0xfffffffb.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when language was present, even as null, so the value read is passed as is; an
    // absent key keeps mask0 at -1 and takes the else branch.
    if (mask0 == 0xfffffffb.toInt()) {
      return RemoteGroupApi.CreateGroupData(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          language = language
      )
    } else {
      // Missing "language": go through the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RemoteGroupApi.CreateGroupData> = this.constructorRef ?:
          RemoteGroupApi.CreateGroupData::class.java.getDeclaredConstructor(GroupType::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 tells the constructor which arguments to replace with defaults, and the trailing
      // null fills the marker parameter; type and name are still required.
      return localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          language,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.CreateGroupData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    groupTypeAdapter.toJson(writer, value_.type)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.endObject()
  }
}
