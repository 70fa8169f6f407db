/*
 * Reads and writes RemoteChatApi.ChatDeletedData as a JSON object with one required "chatId" key,
 * using Moshi. The ChatId value itself goes through whatever adapter the given Moshi resolves for
 * ChatId. This class handles only the surrounding object, the key matching and the checks for null
 * or missing values.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.ChatId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteChatApi_ChatDeletedDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteChatApi.ChatDeletedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chatId")

  private val chatIdAdapter: JsonAdapter<ChatId> = moshi.adapter<ChatId>(ChatId::class.java,
      emptySet(), "chatId")

  /**
   * Capacity 51 is the result's exact length: 21 characters for "GeneratedJsonAdapter(", 29 for
   * the type name and 1 for ")".
   */
  public override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.ChatDeletedData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteChatApi.ChatDeletedData {
    var chatId: ChatId? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys are skipped rather than rejected. If "chatId" appears twice, the later value
      // wins. A JSON null for it throws at once instead of being stored.
      when (reader.selectName(options)) {
        0 -> {
          chatId = chatIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId", "chatId",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reached only after the whole object is consumed, so an absent "chatId" throws here rather
    // than inside the loop.
    return RemoteChatApi.ChatDeletedData(
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.ChatDeletedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    chatIdAdapter.toJson(writer, value_.chatId)
    writer.endObject()
  }
}
