/*
 * Converts ScoringProgressQuery to and from a JSON object with four optional keys. fromJson reads
 * each known key through a nullable adapter, marks it in a bitmask and skips unknown keys. It then
 * calls the normal constructor when all four keys were present, or else a cached reflective
 * constructor that applies the defaults. toJson writes the keys back in the same order.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ScoringProgressQueryJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ScoringProgressQuery>() {
  /**
   * The key order here fixes the branch indices 0 to 3 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("trigger", "context", "userId",
      "maxResultSize")

  /**
   * This adapter is shared by trigger, context and userId; because it is nullable, it stores a
   * JSON null rather than throwing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "trigger")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxResultSize")

  @Volatile
  private var constructorRef:
      Constructor<ScoringProgressQuery>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ScoringProgressQuery").append(')') }

  override fun fromJson(reader: JsonReader): ScoringProgressQuery {
    var trigger: String? = null
    var context: String? = null
    var userId: String? = null
    var maxResultSize: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          trigger = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit, so the value counts as supplied.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          context = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          userId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          maxResultSize = nullableIntAdapter.fromJson(reader)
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
    // 0xfffffff0 means all four keys were read. With only userId present, mask0 is 0xfffffffb and
    // the reflective path runs; since every parameter defaults to null, absent keys end up null
    // either way.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScoringProgressQuery(
        trigger = trigger,
        context = context,
        userId = userId,
        maxResultSize = maxResultSize
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ScoringProgressQuery> = this.constructorRef ?:
          ScoringProgressQuery::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // The constructor was looked up with a boxed Integer for the nullable maxResultSize and a
      // primitive int for the mask, matching the arguments passed here.
      return localConstructor.newInstance(
        trigger,
        context,
        userId,
        maxResultSize,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ScoringProgressQuery?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("trigger")
    nullableStringAdapter.toJson(writer, value_.trigger)
    writer.name("context")
    nullableStringAdapter.toJson(writer, value_.context)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    // Null fields are still named here; whether they appear in the output depends on the writer's
    // serializeNulls setting.
    writer.name("maxResultSize")
    nullableIntAdapter.toJson(writer, value_.maxResultSize)
    writer.endObject()
  }
}
