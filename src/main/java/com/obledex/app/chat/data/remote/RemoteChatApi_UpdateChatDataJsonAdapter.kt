/*
 * Converts `UpdateChatData` to and from a JSON object with the keys chatId, readTime and
 * creationDate, handing each value to an adapter obtained from the given `Moshi`. `fromJson` reads
 * the keys in any order into locals, skips unknown keys, then builds the object. `toJson` writes
 * all three keys in a fixed order. An int bitmask records whether creationDate appeared. If it
 * did, the constructor is called directly; if not, a cached reflective constructor that takes the
 * mask is used, so Kotlin supplies that parameter's default.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.chat.data.remote.RemoteChatApi.UpdateChatData
import com.obledex.app.core.business.chat.ChatId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

public class RemoteChatApi_UpdateChatDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<UpdateChatData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chatId", "readTime",
      "creationDate")

  private val chatIdAdapter: JsonAdapter<ChatId> = moshi.adapter(ChatId::class.java, emptySet(),
      "chatId")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "readTime")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "creationDate")

  @Volatile
  private var constructorRef: Constructor<UpdateChatData>? = null

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.UpdateChatData").append(')') }

  public override fun fromJson(reader: JsonReader): UpdateChatData {
    reader.beginObject()
    var chatId: ChatId? = null
    var readTime: Date? = null
    var creationDate: Date? = null
    // All bits start set (-1). Clearing bit 2 marks creationDate, the third parameter, as
    // supplied, so the default-argument constructor will not replace it.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for chatId throws here rather than leaving it unset; a repeated
          // key overwrites the earlier value.
          chatId = chatIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId",
              "chatId", reader)
        }
        1 -> {
          readTime = dateAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("readTime", "readTime", reader)
        }
        2 -> {
          creationDate = nullableDateAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit null counts as
          // supplied and overrides the default.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Example: with creationDate present, mask0 is -1 and 0xfffffffb, which is -5, so the direct
    // call is taken; with it absent, mask0 stays -1 and the reflective path runs.
    if (mask0 == 0xfffffffb.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return UpdateChatData(
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
        readTime = readTime ?: throw Util.missingProperty("readTime", "readTime", reader),
        creationDate = creationDate
      )
    } else {
      val localConstructor: Constructor<UpdateChatData> = this.constructorRef ?:
          UpdateChatData::class.java.getDeclaredConstructor(ChatId::class.java, Date::class.java,
          Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Missing required keys still throw here. The trailing null fills the marker parameter slot
      // of the synthetic constructor.
      return localConstructor.newInstance(
          chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
          readTime ?: throw Util.missingProperty("readTime", "readTime", reader),
          creationDate,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateChatData?) {
    // A null value is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    chatIdAdapter.toJson(writer, value_.chatId)
    writer.name("readTime")
    dateAdapter.toJson(writer, value_.readTime)
    writer.name("creationDate")
    nullableDateAdapter.toJson(writer, value_.creationDate)
    writer.endObject()
  }
}
