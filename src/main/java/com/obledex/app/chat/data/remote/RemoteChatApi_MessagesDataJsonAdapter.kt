/*
 * Converts the message-list payload between JSON and RemoteChatApi.MessagesData. Its only field is
 * a required "messages" array of ChatMessage, read and written through one list adapter looked up
 * once from Moshi.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.ChatMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON Adapter for [RemoteChatApi.MessagesData].
 */
public class RemoteChatApi_MessagesDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<RemoteChatApi.MessagesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("messages")

  /**
   * Types.newParameterizedType keeps the element type, so each array entry is decoded as a
   * ChatMessage rather than as an untyped value.
   */
  private val listOfChatMessageAdapter: JsonAdapter<List<ChatMessage>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChatMessage::class.java),
      emptySet(), "messages")

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.MessagesData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteChatApi.MessagesData {
    var messages: List<ChatMessage>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A later duplicate "messages" key replaces the earlier list, and an explicit null throws
        // here.
        0 -> messages = listOfChatMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages", "messages", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reached only after the whole object is consumed, so an object without "messages", even {},
    // fails with missingProperty.
    return RemoteChatApi.MessagesData(
        messages = messages ?: throw Util.missingProperty("messages", "messages", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.MessagesData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("messages")
    listOfChatMessageAdapter.toJson(writer, value_.messages)
    writer.endObject()
  }
}
