/*
 * Reads and writes ChatMessagePayload.UnknownAttachment as a JSON object whose only recognised
 * name is type, skipping every other name on input. With no defaulted parameter, it needs no
 * bitmask or reflection and calls the constructor directly once the object is closed.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.business.chat.ChatMessagePayload.UnknownAttachment
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChatMessagePayload_UnknownAttachmentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ChatMessagePayload.UnknownAttachment>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  override fun toString(): String = buildString(capacity = 58) {
      append("GeneratedJsonAdapter(").append("ChatMessagePayload.UnknownAttachment").append(')')
  }

  override fun fromJson(reader: JsonReader): UnknownAttachment {
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        0 -> {
          // A type that is present but null fails here; a type that is absent fails after
          // endObject, with a different error.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }

        else -> {
        }
      }
    }
    reader.endObject()
    return UnknownAttachment(
      type = type ?: throw Util.missingProperty("type", "type", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value_: UnknownAttachment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    // Only type is written, so names skipped on input are not kept.
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
