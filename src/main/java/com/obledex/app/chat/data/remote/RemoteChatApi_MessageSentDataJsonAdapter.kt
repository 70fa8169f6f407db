/*
 * Converts a sent-message payload between JSON and RemoteChatApi.MessageSentData, which has a
 * required "message" and an optional "chat". fromJson records in a bit mask whether "chat"
 * appeared. If it did, the plain constructor is used; if not, a reflectively found constructor
 * applies the class's default for "chat". toJson always writes both keys.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON Adapter for [RemoteChatApi.MessageSentData].
 */
public class RemoteChatApi_MessageSentDataJsonAdapter(moshi: Moshi) :
  JsonAdapter<RemoteChatApi.MessageSentData>() {
  /**
   * Indexes here must match the when branches in fromJson: 0 is "message" and 1 is "chat".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "chat")

  private val chatMessageAdapter: JsonAdapter<ChatMessage> =
      moshi.adapter(ChatMessage::class.java, emptySet(), "message")

  private val nullableChatAdapter: JsonAdapter<Chat?> = moshi.adapter(Chat::class.java, emptySet(),
      "chat")

  @Volatile
  private var constructorRef: Constructor<RemoteChatApi.MessageSentData>? = null

  public override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.MessageSentData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteChatApi.MessageSentData {
    var message: ChatMessage? = null
    var chat: Chat? = null
    // Starts with all bits set, one bit per parameter left to its default; only bit 1, for chat,
    // is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null throws unexpectedNull here, while an absent key throws missingProperty
        // later, when the object is built.
        0 -> message = chatMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        1 -> {
          chat = nullableChatAdapter.fromJson(reader)
          // $mask is inverted
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With "chat" present, even as null, mask0 equals 0xfffffffd and the plain constructor runs.
    // With no "chat" key it stays -1 and is passed on, so the constructor applies its default.
    return if (mask0 == 0xfffffffd.toInt()) {
      @Suppress("UNCHECKED_CAST")
      RemoteChatApi.MessageSentData(
        message = message ?: throw Util.missingProperty("message", "message", reader),
        chat = chat
      )
    } else {
      val localConstructor: Constructor<RemoteChatApi.MessageSentData> = this.constructorRef ?:
          RemoteChatApi.MessageSentData::class.java.getDeclaredConstructor(ChatMessage::class.java,
          Chat::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          message ?: throw Util.missingProperty("message", "message", reader),
          chat,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.MessageSentData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    chatMessageAdapter.toJson(writer, value_.message)
    writer.name("chat")
    nullableChatAdapter.toJson(writer, value_.chat)
    writer.endObject()
  }
}
