/*
 * Converts ErrorResponse to and from JSON objects with five optional string fields, and one
 * nullable string adapter reads and writes all of them. fromJson records which keys it saw in a
 * bit mask. When a key is missing, it builds the object through the Kotlin defaults constructor,
 * which it finds by reflection and caches. toJson always writes all five keys, including the null
 * ones.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("ClassName")
public class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {
  /**
   * selectName returns indices 0 to 4 in this order, and the when branches in fromJson depend on
   * that order.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("name", "message", "code", "correlationId", "data")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * The constructor is looked up on the first partial object and then reused. Volatile makes the
   * cached value visible to other threads, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ErrorResponse>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ErrorResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ErrorResponse {
    var name: String? = null
    var message: String? = null
    var code: String? = null
    var correlationId: String? = null
    var data: String? = null
    // All bits start set. Bit n is cleared once the key at options index n is read, even when its
    // value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          correlationId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          data = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 means exactly the low five bits were cleared, so every key was present. For
    // example, if only message is present, the mask is 0xfffffffd and the else path runs.
    if (mask0 == 0xffffffe0.toInt()) {
      return ErrorResponse(
          name = name,
          message = message,
          code = code,
          correlationId = correlationId,
          data = data
      )
    } else {
      val localConstructor: Constructor<ErrorResponse> = this.constructorRef ?:
          ErrorResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Bits still set in mask0 tell the defaults constructor to use the declared default for each
      // of those parameters. The trailing null fills the marker parameter.
      return localConstructor.newInstance(name, message, code, correlationId, data, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("correlationId")
    nullableStringAdapter.toJson(writer, value_.correlationId)
    writer.name("data")
    nullableStringAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
