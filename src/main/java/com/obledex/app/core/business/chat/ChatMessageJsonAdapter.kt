/*
 * Converts ChatMessage objects to and from JSON objects with Moshi, handing each field to a
 * per-type adapter built once in the constructor. fromJson reads names in any order and skips
 * unknown ones. It also records in an int mask which constructor parameters that have defaults
 * were present. It then calls the primary constructor when all of them were seen, and otherwise
 * calls a default-arguments constructor found by reflection and cached in constructorRef. toJson
 * writes all twelve fields in a fixed order. The names in options must stay in the same order as
 * the when branches, since selectName returns a name's position in that list.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class ChatMessageJsonAdapter(moshi: Moshi) : JsonAdapter<ChatMessage>() {
  /**
   * Filled on the first use of the default-arguments path and reused afterwards; Volatile lets
   * other threads see the cached constructor, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ChatMessage>? = null

  private val options: JsonReader.Options = JsonReader.Options.of(
      "chatId", "messageId", "context", "senderUserId", "text", "payload", "reactions", "type",
      "sentTime", "fedTime", "updateTime", "deletionDate")

  private val chatIdAdapter: JsonAdapter<ChatId> = moshi.adapter(ChatId::class.java, emptySet(),
      "chatId")

  /**
   * Shared by the two non-null string fields, messageId and text; the name argument is only the
   * field name used in Moshi's error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "messageId")

  /**
   * Shared by context, senderUserId and payload, which all accept JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "context")

  private val nullableListOfReactionAdapter:
      JsonAdapter<List<ChatMessage.Reaction>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ChatMessage.Reaction::class.java), emptySet(), "reactions")

  private val messageTypeAdapter: JsonAdapter<MessageType> = moshi.adapter(MessageType::class.java,
      emptySet(), "type")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "sentTime")

  /**
   * Shared by fedTime, updateTime and deletionDate.
   */
  private val nullableDateAdapter: JsonAdapter<Date?> =
      moshi.adapter(Date::class.java, emptySet(), "fedTime")

  /**
   * The buffer capacity 33 is the exact length of the label.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ChatMessage").append(')') }

  override fun fromJson(reader: JsonReader): ChatMessage {
    var chatId: ChatId? = null
    var messageId: String? = null
    var context: String? = null
    var senderUserId: String? = null
    var text: String? = null
    var payload: String? = null
    var reactions: List<ChatMessage.Reaction>? = null
    var type: MessageType? = null
    var sentTime: Date? = null
    var fedTime: Date? = null
    var updateTime: Date? = null
    var deletionDate: Date? = null
    reader.beginObject()
    // Starting at -1 sets every bit, and bit n stands for constructor parameter n. A branch clears
    // its bit when the field is present, so any bit still set makes the constructor use that
    // parameter's default. Bits 0, 1, 3 and 4 (chatId, messageId, senderUserId, text) are never
    // cleared.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A required field that is present but null fails here with unexpectedNull; one that is
        // absent fails later with missingProperty.
        0 -> chatId = chatIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId",
            "chatId", reader)
        1 -> messageId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageId",
            "messageId", reader)
        2 -> {
          context = nullableStringAdapter.fromJson(reader)
          // Parameter with a default value is present: clear its bit
          mask = mask and 0xFFFFFFFB.toInt()
        }
        3 -> {
          // No bit is cleared here, so an absent senderUserId is passed as plain null.
          senderUserId = nullableStringAdapter.fromJson(reader)
        }
        4 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        5 -> {
          payload = nullableStringAdapter.fromJson(reader)
          // Parameter with a default value is present: clear its bit
          mask = mask and 0xFFFFFFDF.toInt()
        }
        6 -> {
          reactions = nullableListOfReactionAdapter.fromJson(reader)
          // Parameter with a default value is present: clear its bit
          mask = mask and 0xFFFFFFBF.toInt()
        }
        7 -> {
          // type and sentTime have defaults but are not nullable, so an explicit JSON null still
          // throws.
          type = messageTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          // Parameter with a default value is present: clear its bit
          mask = mask and 0xFFFFFF7F.toInt()
        }
        8 -> {
          sentTime = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sentTime",
              "sentTime", reader)
          // Parameter with a default value is present: clear its bit
          mask = mask and 0xFFFFFEFF.toInt()
        }
        9 -> {
          fedTime = nullableDateAdapter.fromJson(reader)
          // Parameter with a default value is present: clear its bit
          mask = mask and 0xFFFFFDFF.toInt()
        }
        10 -> {
          updateTime = nullableDateAdapter.fromJson(reader)
          // Parameter with a default value is present: clear its bit
          mask = mask and 0xFFFFFBFF.toInt()
        }
        11 -> {
          deletionDate = nullableDateAdapter.fromJson(reader)
          // Parameter with a default value is present: clear its bit
          mask = mask and 0xFFFFF7FF.toInt()
        }
      }
    }
    reader.endObject()
    // 0xFFFFF01B is -1 with bits 2 and 5 to 11 cleared, so it matches only when all eight
    // defaulted fields were read. For example, if only fedTime is absent, bit 9 stays set, mask is
    // 0xFFFFF21B, and the reflective branch runs.
    if (mask == 0xFFFFF01B.toInt()) {
      // All parameters with defaults are present, call the primary constructor directly.
      return ChatMessage(
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
        messageId = messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
        context = context,
        senderUserId = senderUserId,
        text = text ?: throw Util.missingProperty("text", "text", reader),
        payload = payload,
        reactions = reactions,
        type = type as MessageType,
        sentTime = sentTime as Date,
        fedTime = fedTime,
        updateTime = updateTime,
        deletionDate = deletionDate,
      )
    } else {
      // The parameter list is the twelve field types followed by the int mask and the marker,
      // which is the shape of Kotlin's default-arguments constructor. Adding, removing or
      // reordering ChatMessage parameters requires updating this list, the options and the bit
      // masks.
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<ChatMessage> =
          this.constructorRef ?:
          ChatMessage::class.java.getDeclaredConstructor(ChatId::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          List::class.java, MessageType::class.java, Date::class.java, Date::class.java, Date::class.java,
          Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it }
      // Defaulted fields that were not read are passed as null and replaced by their defaults
      // because their bits are still set. An exception thrown inside the constructor arrives
      // wrapped in an InvocationTargetException.
      return localConstructor.newInstance(
      chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
          messageId ?: throw Util.missingProperty("messageId", "messageId", reader),
          context,
          senderUserId,
          text ?: throw Util.missingProperty("text", "text", reader),
          payload,
          reactions,
          type,
          sentTime,
          fedTime,
          updateTime,
          deletionDate,
          mask,
          /* DefaultConstructorMarker */ null)
    }
  }

  /**
   * A null message throws instead of being written as JSON null; callers that need null output
   * wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ChatMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written, even for null values; whether a null ends up in the output depends on
    // the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("chatId")
    chatIdAdapter.toJson(writer, value_.chatId)
    writer.name("messageId")
    stringAdapter.toJson(writer, value_.messageId)
    writer.name("context")
    nullableStringAdapter.toJson(writer, value_.context)
    writer.name("senderUserId")
    nullableStringAdapter.toJson(writer, value_.senderUserId)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("payload")
    nullableStringAdapter.toJson(writer, value_.payload)
    writer.name("reactions")
    nullableListOfReactionAdapter.toJson(writer, value_.reactions)
    writer.name("type")
    messageTypeAdapter.toJson(writer, value_.type)
    writer.name("sentTime")
    dateAdapter.toJson(writer, value_.sentTime)
    writer.name("fedTime")
    nullableDateAdapter.toJson(writer, value_.fedTime)
    writer.name("updateTime")
    nullableDateAdapter.toJson(writer, value_.updateTime)
    writer.name("deletionDate")
    nullableDateAdapter.toJson(writer, value_.deletionDate)
    writer.endObject()
  }
}
