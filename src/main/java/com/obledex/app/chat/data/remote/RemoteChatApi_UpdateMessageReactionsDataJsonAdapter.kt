/*
 * Converts `UpdateMessageReactionsData` to and from a JSON object with the keys chatId, messageId
 * and reactions, using an adapter from the given `Moshi` for each value. `fromJson` reads the keys
 * in any order into locals, skips unknown keys, and then calls the constructor with named
 * arguments. No default-parameter mask is kept, so an absent reactions key simply passes null.
 * `toJson` writes the three keys in a fixed order.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.chat.data.remote.RemoteChatApi.UpdateMessageReactionsData
import com.obledex.app.core.business.chat.ChatId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteChatApi_UpdateMessageReactionsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<UpdateMessageReactionsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chatId", "messageId",
      "reactions")

  private val chatIdAdapter: JsonAdapter<ChatId> = moshi.adapter(ChatId::class.java, emptySet(),
      "chatId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "messageId")

  /**
   * Built from the parameterized `List<String>` type so that each element goes through Moshi's
   * string handling rather than being read as a raw list.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "reactions")

  override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.UpdateMessageReactionsData").append(')')
      }

  public override fun fromJson(reader: JsonReader): UpdateMessageReactionsData {
    reader.beginObject()
    var chatId: ChatId? = null
    var messageId: String? = null
    var reactions: List<String>? = null
    // The keys may arrive in any order; when a key repeats, the last value read wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          chatId = chatIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId",
              "chatId", reader)
        }
        1 -> {
          // A JSON null for messageId throws immediately, which keeps the non-null field from ever
          // holding null.
          messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId",
              "messageId", reader)
        }
        2 -> {
          // Both an explicit null and a missing key leave reactions null; no exception is raised
          // for either.
          reactions = nullableListOfStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    // Required keys that never appeared throw `missingProperty` here, after the whole object has
    // been consumed.
    return UpdateMessageReactionsData(
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
        messageId = messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
        reactions = reactions)
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateMessageReactionsData?) {
    // Callers that need to write null must wrap this adapter with `nullSafe()`.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    chatIdAdapter.toJson(writer, value_.chatId)
    writer.name("messageId")
    stringAdapter.toJson(writer, value_.messageId)
    writer.name("reactions")
    nullableListOfStringAdapter.toJson(writer, value_.reactions)
    writer.endObject()
  }
}
