/*
 * Reads and writes RemoteChatApi.DeleteChatData as a JSON object with one required "chatId" key,
 * using Moshi. It follows the same shape and null and missing rules as the ChatDeletedData
 * adapter. The encoding of ChatId itself comes from the adapter the given Moshi resolves for
 * ChatId.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.ChatId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteChatApi_DeleteChatDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteChatApi.DeleteChatData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chatId")

  private val chatIdAdapter: JsonAdapter<ChatId> = moshi.adapter<ChatId>(ChatId::class.java,
      emptySet(), "chatId")

  /**
   * Capacity 50 matches the result: 21 characters for "GeneratedJsonAdapter(", 28 for
   * "RemoteChatApi.DeleteChatData" and 1 for ")".
   */
  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.DeleteChatData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteChatApi.DeleteChatData {
    var chatId: ChatId? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          chatId = chatIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId", "chatId",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Consumes the unknown key's whole value, including any nested object or array. This
          // keeps the reader aligned for the next hasNext().
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteChatApi.DeleteChatData(
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.DeleteChatData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    chatIdAdapter.toJson(writer, value_.chatId)
    writer.endObject()
  }
}
