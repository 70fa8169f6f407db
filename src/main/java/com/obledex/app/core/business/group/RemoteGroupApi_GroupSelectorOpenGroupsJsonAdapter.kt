/*
 * Converts GroupSelectorOpenGroups to and from a JSON object with keys type, language, languages,
 * limit and offset, all of which have constructor defaults. fromJson records which keys appeared
 * in a bitmask. It calls the constructor directly only when all five appeared. Otherwise it calls
 * the Kotlin defaults constructor, cached in constructorRef, so absent keys take their declared
 * defaults. Only type rejects an explicit null. toJson writes all five keys in a fixed order.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.group.RemoteGroupApi.GroupSelectorOpenGroups
import com.obledex.app.core.business.group.RemoteGroupApi.GroupSelectorType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RemoteGroupApi_GroupSelectorOpenGroupsJsonAdapter(moshi: Moshi) :
    JsonAdapter<GroupSelectorOpenGroups>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "language", "languages",
      "limit", "offset")

  private val groupSelectorTypeAdapter: JsonAdapter<GroupSelectorType> = moshi.adapter(GroupSelectorType::class.java,
      emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "language")

  private val nullableCollectionOfStringAdapter: JsonAdapter<Collection<String>?> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, String::class.java),
      emptySet(), "languages")

  /**
   * Shared by limit and offset; the boxed Int type lets a JSON null decode as null rather than
   * fail.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "limit")

  @Volatile
  private var constructorRef: Constructor<GroupSelectorOpenGroups>? = null

  override fun toString(): String =
      buildString(60) { append("GeneratedJsonAdapter(RemoteGroupApi.GroupSelectorOpenGroups)") }

  override fun fromJson(reader: JsonReader): GroupSelectorOpenGroups {
    var type: GroupSelectorType? = null
    var language: String? = null
    var languages: Collection<String>? = null
    var limit: Int? = null
    var offset: Int? = null
    reader.beginObject()
    // Bits 0 to 4 map to type, language, languages, limit and offset in that order. Each branch
    // clears its bit when the key is read.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = groupSelectorTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          language = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit null overrides the
          // default instead of triggering it.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          languages = nullableCollectionOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          limit = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          offset = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with the low five bits cleared. Example: an object with only type and limit
    // gives 0xfffffff6. Its set bits 1, 2 and 4 make the defaults constructor supply language,
    // languages and offset.
    if (mask0 == 0xffffffe0.toInt()) {
      // Every parameter with a default value was read, invoke the constructor directly.
      return GroupSelectorOpenGroups(
          type = type as GroupSelectorType,
          language = language,
          languages = languages,
          limit = limit,
          offset = offset
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GroupSelectorOpenGroups> = this.constructorRef ?:
          GroupSelectorOpenGroups::class.java.getDeclaredConstructor(GroupSelectorType::class.java,
          String::class.java, Collection::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // type may be null here only while bit 0 is set, in which case the constructor uses its
      // default instead.
      return localConstructor.newInstance(
          type,
          language,
          languages,
          limit,
          offset,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GroupSelectorOpenGroups?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    groupSelectorTypeAdapter.toJson(writer, value_.type)
    // With the writer's default settings, Moshi drops a name whose value is null, so null optional
    // fields may be omitted from the output rather than written as null.
    writer.name("language")
    nullableStringAdapter.toJson(writer, value_.language)
    writer.name("languages")
    nullableCollectionOfStringAdapter.toJson(writer, value_.languages)
    writer.name("limit")
    nullableIntAdapter.toJson(writer, value_.limit)
    writer.name("offset")
    nullableIntAdapter.toJson(writer, value_.offset)
    writer.endObject()
  }
}
