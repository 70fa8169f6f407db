/*
 * Reads and writes RemoteChatApi.ChatUpdatedData as a JSON object that wraps one required "chat"
 * value, using Moshi. The nested Chat object is parsed and written entirely by the adapter Moshi
 * resolves for Chat. Any rules about Chat's inner fields therefore live there, not in this class.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.Chat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RemoteChatApi_ChatUpdatedDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteChatApi.ChatUpdatedData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chat")

  private val chatAdapter: JsonAdapter<Chat> = moshi.adapter<Chat>(Chat::class.java, emptySet(),
      "chat")

  public override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.ChatUpdatedData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteChatApi.ChatUpdatedData {
    var chat: Chat? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is "chat", the only name in options. A JSON null throws immediately, so chat
        // stays null only when the key never appears, and that case is caught after the loop.
        0 -> {
          chat = chatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chat", "chat",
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
    return RemoteChatApi.ChatUpdatedData(
        chat = chat ?: throw Util.missingProperty("chat", "chat", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.ChatUpdatedData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Output always has exactly the one "chat" key. Extra keys that were skipped on read are not
    // carried into the written object.
    writer.beginObject()
    writer.name("chat")
    chatAdapter.toJson(writer, value_.chat)
    writer.endObject()
  }
}
