/*
 * Reads and writes ChatMessagePayload.UrlAttachment as an object with type and url. fromJson uses
 * one string adapter for both and tracks whether type, the only defaulted parameter, was read. It
 * calls the constructor directly when type was read, or a cached reflective default-arguments
 * constructor when it was not.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.business.chat.ChatMessagePayload.UrlAttachment
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatMessagePayload_UrlAttachmentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChatMessagePayload.UrlAttachment>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "url")

  /**
   * Shared by both the type and url fields.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  @Volatile
  private var constructorRef: Constructor<UrlAttachment>? = null

  override fun toString(): String = buildString(capacity = 54) {
      append("GeneratedJsonAdapter(").append("ChatMessagePayload.UrlAttachment").append(')')
  }

  override fun fromJson(reader: JsonReader): UrlAttachment {
    var type: String? = null
    var url: String? = null
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask = mask and 0xfffffffe.toInt()
        }

        1 -> {
          // url gets no mask bit because it has no default; its absence is caught after the loop.
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        }

        else -> {
        }
      }
    }
    reader.endObject()
    // Equal to 0xfffffffe only when type was read; the cast holds because bit 0 is cleared right
    // after a non-null assignment.
    if (mask == 0xfffffffe.toInt()) {
      // All parameters with reflection default values are present.
      return UrlAttachment(
        type = type as String,
        url = url ?: throw Util.missingProperty("url", "url", reader),
      )
    }
    // Reflection with all or a mix of non-optional and optional parameters.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<UrlAttachment> = this.constructorRef ?:
        UrlAttachment::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // Example: {"url":"u"} leaves mask at -1, so type is passed as null and the constructor
    // replaces it with its default.
    return localConstructor.newInstance(
        type,
        url ?: throw Util.missingProperty("url", "url", reader),
        mask,
        null
    )
  }

  /**
   * Both names are always written, type first and then url.
   */
  override fun toJson(writer: JsonWriter, value_: UrlAttachment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
