/*
 * Reads and writes AppConfiguration.NoChatTillDate as a JSON object with chatId and expireDate,
 * passing each value to the adapter the Moshi instance provides for ChatId or ZonedDateTime. Both
 * keys are required, and there is no mask and no reflective constructor. An absent key therefore
 * fails after the whole object is read, while an explicit null fails as soon as it is met.
 */
package com.obledex.app.core.application

import com.obledex.app.core.business.chat.ChatId
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime

public class AppConfiguration_NoChatTillDateJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppConfiguration.NoChatTillDate>() {
  private val options: JsonReader.Options = JsonReader.Options.of("chatId", "expireDate")

  private val chatIdAdapter: JsonAdapter<ChatId> = moshi.adapter(ChatId::class.java, emptySet(),
      "chatId")

  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "expireDate")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("AppConfiguration.NoChatTillDate").append(')') }

  public override fun fromJson(reader: JsonReader): AppConfiguration.NoChatTillDate {
    // These nulls only mean the key has not been seen yet, because a null from a delegate adapter
    // throws at once.
    var chatId: ChatId? = null
    var expireDate: ZonedDateTime? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          chatId = chatIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId", "chatId",
              reader)
        }
        1 -> {
          expireDate = zonedDateTimeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("expireDate", "expireDate", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // missingProperty throws for a key that never appeared and uses the reader for its path.
    // Unknown keys were skipped above, so extra fields never cause a failure.
    return AppConfiguration.NoChatTillDate(
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
        expireDate = expireDate ?: throw Util.missingProperty("expireDate", "expireDate", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AppConfiguration.NoChatTillDate?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("chatId")
    // How chatId and expireDate look in JSON is decided by the delegated adapters, and the same
    // adapters read them back in fromJson.
    chatIdAdapter.toJson(writer, value_.chatId)
    writer.name("expireDate")
    zonedDateTimeAdapter.toJson(writer, value_.expireDate)
    writer.endObject()
  }
}
