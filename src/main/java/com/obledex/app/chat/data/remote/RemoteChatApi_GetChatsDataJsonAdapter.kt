/*
 * Converts RemoteChatApi.GetChatsData to and from a JSON object with two optional keys, chatId and
 * updatedSince, and passes each value to a nested adapter taken from the Moshi instance. fromJson
 * notes in a bit mask which keys it saw. If both keys appeared, it calls the constructor directly.
 * Otherwise it calls a defaults constructor through reflection, so each absent property takes its
 * declared default. toJson writes both names on every call.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.ChatId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

public class RemoteChatApi_GetChatsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteChatApi.GetChatsData>() {
  /**
   * selectName returns each key's position in this list, so 0 is chatId and 1 is updatedSince, and
   * these numbers must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("chatId", "updatedSince")

  private val nullableChatIdAdapter: JsonAdapter<ChatId?> =
      moshi.adapter(ChatId::class.java, emptySet(), "chatId")

  private val nullableDateAdapter: JsonAdapter<Date?> =
      moshi.adapter(Date::class.java, emptySet(), "updatedSince")

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.GetChatsData").append(')')
    }

  @Volatile
  private var constructorRef: Constructor<RemoteChatApi.GetChatsData>? = null

  public override fun fromJson(reader: JsonReader): RemoteChatApi.GetChatsData {
    var chatId: ChatId? = null
    var updatedSince: Date? = null
    // Every bit starts set. Bit 0 stands for chatId and bit 1 for updatedSince. A bit is cleared
    // as soon as its key is read, even if the value is JSON null, so an explicit null replaces the
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          chatId = nullableChatIdAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          updatedSince = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFFC is -1 with bits 0 and 1 cleared, which means both keys appeared. With only chatId
    // present the mask is 0xFFFFFFFE, so this test fails and updatedSince falls back to its
    // default.
    if (mask0 == 0xFFFFFFFC.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RemoteChatApi.GetChatsData(
          chatId = chatId,
          updatedSince = updatedSince
      )
    }
    // The constructor is cached in constructorRef after the first lookup. Its trailing int
    // parameter receives the mask, and the marker argument is passed as null.
    val localConstructor: Constructor<RemoteChatApi.GetChatsData> =
        this.constructorRef ?:
            RemoteChatApi.GetChatsData::class.java.getDeclaredConstructor(ChatId::class.java,
                Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
    return localConstructor.newInstance(
        chatId,
        updatedSince,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.GetChatsData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    nullableChatIdAdapter.toJson(writer, value_.chatId)
    writer.name("updatedSince")
    nullableDateAdapter.toJson(writer, value_.updatedSince)
    writer.endObject()
  }
}
