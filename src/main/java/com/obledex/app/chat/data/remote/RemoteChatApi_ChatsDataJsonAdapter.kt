/*
 * Reads and writes RemoteChatApi.ChatsData, a JSON object whose required "chats" key holds an
 * array of Chat objects. Moshi builds the list adapter from the parameterized type List<Chat>, and
 * that adapter hands each element to the Chat adapter. This class only wraps the array in the
 * object and requires the key to be present and non-null.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.Chat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteChatApi_ChatsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteChatApi.ChatsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chats")

  /**
   * The element type has to be given through Types.newParameterizedType, because List::class.java
   * alone carries no element type at runtime.
   */
  private val listOfChatAdapter: JsonAdapter<List<Chat>> =
      moshi.adapter<List<Chat>>(Types.newParameterizedType(List::class.java, Chat::class.java),
      emptySet(), "chats")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.ChatsData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteChatApi.ChatsData {
    var chats: List<Chat>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for "chats" throws here. An empty array is accepted and produces an empty
          // list.
          chats = listOfChatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chats", "chats",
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
    return RemoteChatApi.ChatsData(
        chats = chats ?: throw Util.missingProperty("chats", "chats", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.ChatsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chats")
    listOfChatAdapter.toJson(writer, value_.chats)
    writer.endObject()
  }
}
