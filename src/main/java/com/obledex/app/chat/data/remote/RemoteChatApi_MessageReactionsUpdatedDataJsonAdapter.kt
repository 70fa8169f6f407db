/*
 * Serializes RemoteChatApi.MessageReactionsUpdatedData as a JSON object with a required message
 * and an optional chat, using nested Moshi adapters for ChatMessage and Chat. While reading, a
 * null message fails at once, and an absent message fails once the object has ended. chat is
 * tracked by bit 1 of a mask. After the closing brace, that bit selects between the ordinary
 * constructor and a cached reflective defaults constructor that supplies chat's default. Keys that
 * are not in the options list are skipped.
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

public class RemoteChatApi_MessageReactionsUpdatedDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteChatApi.MessageReactionsUpdatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message", "chat")

  private val chatMessageAdapter: JsonAdapter<ChatMessage> =
      moshi.adapter(ChatMessage::class.java, emptySet(), "message")

  private val nullableChatAdapter: JsonAdapter<Chat?> =
      moshi.adapter(Chat::class.java, emptySet(), "chat")

  public override fun toString(): String = buildString(63) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.MessageReactionsUpdatedData").append(')')
    }

  @Volatile
  private var constructorRef: Constructor<RemoteChatApi.MessageReactionsUpdatedData>? = null

  public override fun fromJson(reader: JsonReader): RemoteChatApi.MessageReactionsUpdatedData {
    var message: ChatMessage? = null
    var chat: Chat? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Unlike chat, message has no mask bit, because it is never defaulted. A JSON null here
          // throws instead of being stored.
          message = chatMessageAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("message", "message", reader)
        }
        1 -> {
          chat = nullableChatAdapter.fromJson(reader)
          // Clearing bit 1 records that chat was read. This happens even for JSON null, so an
          // explicit null replaces the default.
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
    // Equality with 0xFFFFFFFD means chat was read. If chat was absent, the mask is still -1 and
    // the reflective path below is taken.
    if (mask0 == 0xFFFFFFFD.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RemoteChatApi.MessageReactionsUpdatedData(
          message = message ?: throw Util.missingProperty("message", "message", reader),
          chat = chat
      )
    }
    // The lookup needs the exact parameter list: ChatMessage, Chat, the primitive int mask and the
    // marker type. The result is cached in constructorRef so later objects without a chat key skip
    // the lookup.
    val localConstructor: Constructor<RemoteChatApi.MessageReactionsUpdatedData> =
        this.constructorRef ?:
            RemoteChatApi.MessageReactionsUpdatedData::class.java.getDeclaredConstructor(ChatMessage::class.java,
                Chat::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
    // The mask goes in as an argument so that its set bit 1 makes chat take its default. The
    // marker argument is always null.
    return localConstructor.newInstance(
        message ?: throw Util.missingProperty("message", "message", reader),
        chat,
        mask0,
        null
    )
  }

  public override
      /**
       * A null value throws NullPointerException, and the two fields are written in the order
       * message, then chat.
       */
      fun toJson(writer: JsonWriter, value_: RemoteChatApi.MessageReactionsUpdatedData?): Unit {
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
