/*
 * Converts AchievementQueryByIds, whose JSON has ids (a required string collection) and type (a
 * query type with its own adapter, which may be left out). fromJson records in a bitmask whether
 * type was seen. It then calls either the normal constructor or Kotlin's default-argument
 * constructor, which it looks up by reflection and caches. toJson writes both keys every time.
 */
package com.obledex.app.achievement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

internal class AchievementBackendApi_AchievementQueryByIdsJsonAdapter(moshi: Moshi) :
  JsonAdapter<AchievementBackendApi.AchievementQueryByIds>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ids", "type")

  private val collectionOfStringAdapter: JsonAdapter<Collection<String>> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java, String::class.java), emptySet(),
      "ids")

  private val achievementQueryTypeAdapter: JsonAdapter<AchievementBackendApi.AchievementQueryType> =
      moshi.adapter(AchievementBackendApi.AchievementQueryType::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<AchievementBackendApi.AchievementQueryByIds>? = null

  override fun toString(): String = buildString(65) {
      append("GeneratedJsonAdapter(").append("AchievementBackendApi.AchievementQueryByIds").append(')') }

  override fun fromJson(reader: JsonReader): AchievementBackendApi.AchievementQueryByIds {
    var ids: Collection<String>? = null
    var type: AchievementBackendApi.AchievementQueryType? = null
    // All bits start set. Bit 1 stands for type and is cleared once type is read. Bit 0, for ids,
    // is never cleared because ids has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> ids = collectionOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ids", "ids",
            reader)
        1 -> {
          type = achievementQueryTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          // The bit is cleared only after a non-null type has been assigned, which is what lets
          // type!! below hold.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffffd only when type was read, so every argument is known and the plain
    // constructor is used.
    return if (mask0 == 0xfffffffd.toInt()) {
      AchievementBackendApi.AchievementQueryByIds(
        ids = ids ?: throw Util.missingProperty("ids", "ids", reader),
        type = type!!
      )
    } else {
      // Example: {"ids":["a"]} leaves mask0 at -1. The reflective constructor then gets type as
      // null with bit 1 still set, so the Kotlin default for type is applied. The trailing null
      // fills the marker parameter.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AchievementBackendApi.AchievementQueryByIds::class.java.getDeclaredConstructor(Collection::class.java,
          AchievementBackendApi.AchievementQueryType::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          ids ?: throw Util.missingProperty("ids", "ids", reader),
          type,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AchievementBackendApi.AchievementQueryByIds?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ids")
    collectionOfStringAdapter.toJson(writer, value_.ids)
    writer.name("type")
    achievementQueryTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
