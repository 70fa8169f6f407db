/*
 * Reads and writes RemoteChatApi.DeleteMessageData, a JSON object with two required keys. "chatId"
 * is parsed by the adapter Moshi resolves for ChatId, and "messageId" is a plain string. Both must
 * be present and non-null and may arrive in either order. Reading collects them first and builds
 * the object only once the JSON object closes. Writing emits chatId, then messageId.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.ChatId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteChatApi_DeleteMessageDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteChatApi.DeleteMessageData>() {
  /**
   * Positions 0 and 1 here are what the when branches match as chatId and messageId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("chatId", "messageId")

  private val chatIdAdapter: JsonAdapter<ChatId> = moshi.adapter<ChatId>(ChatId::class.java,
      emptySet(), "chatId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "messageId")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.DeleteMessageData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteChatApi.DeleteMessageData {
    var chatId: ChatId? = null
    var messageId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          chatId = chatIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId", "chatId",
              reader)
        }
        1 -> {
          // Any string is accepted for messageId, including an empty one. Only a JSON null is
          // rejected here.
          messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId",
              "messageId", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked in declaration order. For input {"messageId":"m1"} the chatId check
    // throws, and if both keys are absent the error names "chatId".
    return RemoteChatApi.DeleteMessageData(
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
        messageId = messageId ?: throw Util.missingProperty("messageId", "messageId", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.DeleteMessageData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    chatIdAdapter.toJson(writer, value_.chatId)
    writer.name("messageId")
    stringAdapter.toJson(writer, value_.messageId)
    writer.endObject()
  }
}
