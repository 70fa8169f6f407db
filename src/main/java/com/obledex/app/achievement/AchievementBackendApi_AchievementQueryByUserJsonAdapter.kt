/*
 * Converts AchievementQueryByUser, which has a required userId and three optional fields: origin
 * and name (nullable strings) and type. fromJson records in a bitmask which optional keys
 * appeared. If all three did, it calls the constructor directly. Otherwise the cached reflective
 * default-argument constructor fills in defaults for the absent ones. toJson writes all four keys
 * in a fixed order.
 */
package com.obledex.app.achievement

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

internal class AchievementBackendApi_AchievementQueryByUserJsonAdapter(moshi: Moshi) :
  JsonAdapter<AchievementBackendApi.AchievementQueryByUser>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "origin", "name", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  /**
   * This adapter is shared by origin and name. Unlike stringAdapter, its result may be null, so an
   * explicit JSON null is accepted for these two fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "origin")

  private val achievementQueryTypeAdapter: JsonAdapter<AchievementBackendApi.AchievementQueryType> =
      moshi.adapter(AchievementBackendApi.AchievementQueryType::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<AchievementBackendApi.AchievementQueryByUser>? = null

  override fun toString(): String = buildString(66) {
      append("GeneratedJsonAdapter(").append("AchievementBackendApi.AchievementQueryByUser").append(')') }

  override fun fromJson(reader: JsonReader): AchievementBackendApi.AchievementQueryByUser {
    var userId: String? = null
    var origin: String? = null
    var name: String? = null
    var type: AchievementBackendApi.AchievementQueryType? = null
    // Bits 1, 2 and 3 stand for origin, name and type, and each is cleared when its key is read.
    // Bit 0, for userId, always stays set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId",
            reader)
        1 -> {
          // A JSON null here still clears bit 1. An explicit null therefore makes origin null
          // rather than its default.
          origin = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          type = achievementQueryTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 is -1 with bits 1, 2 and 3 cleared, which happens only when all three optional
    // keys were present.
    return if (mask0 == 0xfffffff1.toInt()) {
      AchievementBackendApi.AchievementQueryByUser(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        origin = origin,
        name = name,
        type = type!!
      )
    } else {
      // Example: with origin and type present and name absent, the mask is -1 & ~2 & ~8 =
      // 0xfffffff5. Bit 2 stays set, so the constructor uses name's default while origin and type
      // come from the JSON.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AchievementBackendApi.AchievementQueryByUser::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, AchievementBackendApi.AchievementQueryType::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          userId ?: throw Util.missingProperty("userId", "userId", reader),
          origin,
          name,
          type,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws. The nullable origin and name go through nullableStringAdapter, so how a
   * null field is written is left to that adapter and the writer.
   */
  override fun toJson(writer: JsonWriter, value_: AchievementBackendApi.AchievementQueryByUser?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("origin")
    nullableStringAdapter.toJson(writer, value_.origin)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("type")
    achievementQueryTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
