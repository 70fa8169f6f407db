/*
 * Converts RemoteChatApi.MessageDeletedData to and from a JSON object holding a required message
 * and an optional chat. message must be present and non-null: a JSON null throws while reading,
 * and a missing key throws just before construction. Only chat clears a mask bit. The mask
 * therefore decides between the direct constructor, when chat was seen, and the reflective
 * defaults constructor, which gives chat its declared default. toJson writes message first, then
 * chat.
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

public class RemoteChatApi_MessageDeletedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteChatApi.MessageDeletedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message", "chat")

  private val chatMessageAdapter: JsonAdapter<ChatMessage> =
      moshi.adapter(ChatMessage::class.java, emptySet(), "message")

  private val nullableChatAdapter: JsonAdapter<Chat?> =
      moshi.adapter(Chat::class.java, emptySet(), "chat")

  public override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.MessageDeletedData").append(')')
    }

  @Volatile
  private var constructorRef: Constructor<RemoteChatApi.MessageDeletedData>? = null

  public override fun fromJson(reader: JsonReader): RemoteChatApi.MessageDeletedData {
    var message: ChatMessage? = null
    var chat: Chat? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here stops parsing at once, with an error that names the property and the
          // reader's position.
          message = chatMessageAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("message", "message", reader)
        }
        1 -> {
          chat = nullableChatAdapter.fromJson(reader)
          // 0xFFFFFFFD is -1 with bit 1 cleared. Bit 1 belongs to chat, which is the second
          // parameter. Bit 0 belongs to message, which has no default, so nothing ever clears it.
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask stays at -1 only when chat never appeared. A mask of 0xFFFFFFFD means chat was
    // read, so no defaults are needed.
    if (mask0 == 0xFFFFFFFD.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RemoteChatApi.MessageDeletedData(
          message = message ?: throw Util.missingProperty("message", "message", reader),
          chat = chat
      )
    }
    val localConstructor: Constructor<RemoteChatApi.MessageDeletedData> =
        this.constructorRef ?:
            RemoteChatApi.MessageDeletedData::class.java.getDeclaredConstructor(ChatMessage::class.java,
                Chat::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
    // message is checked again on this path, so a missing message throws here instead of reaching
    // the constructor. The mask -1 tells the constructor to use chat's default.
    return localConstructor.newInstance(
        message ?: throw Util.missingProperty("message", "message", reader),
        chat,
        mask0,
        null
    )
  }

  public override
      fun toJson(writer: JsonWriter, value_: RemoteChatApi.MessageDeletedData?): Unit {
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
