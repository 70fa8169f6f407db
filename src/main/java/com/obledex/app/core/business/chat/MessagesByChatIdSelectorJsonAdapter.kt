/*
 * Converts MessagesByChatIdSelector to and from JSON with Moshi, using one Moshi adapter per
 * property. fromJson matches names through options and records, in an inverted bitmask, which
 * properties with defaults were read. It then calls the constructor directly, or, if any of them
 * were absent, a cached reflective constructor that fills in the defaults. toJson writes all six
 * properties in one fixed order.
 */
package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class MessagesByChatIdSelectorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessagesByChatIdSelector>() {
  /**
   * Index positions 0 to 5 are the branch numbers used in fromJson, so this order and the when
   * branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "timestamp", "chatId",
      "limit", "op", "fieldSelector")

  private val messagesSelectorTypeAdapter: JsonAdapter<MessagesSelectorType> =
      moshi.adapter(MessagesSelectorType::class.java, emptySet(), "type")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "timestamp")

  private val chatIdAdapter: JsonAdapter<ChatId> = moshi.adapter(ChatId::class.java, emptySet(),
      "chatId")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "limit")

  private val nullableComparisonOperatorAdapter: JsonAdapter<ComparisonOperator?> =
      moshi.adapter(ComparisonOperator::class.java, emptySet(), "op")

  private val messageFieldSelectorAdapter: JsonAdapter<MessageFieldSelector> =
      moshi.adapter(MessageFieldSelector::class.java, emptySet(), "fieldSelector")

  /**
   * Caches the reflective constructor so the lookup runs only once; a concurrent first call may
   * just repeat it.
   */
  @Volatile
  private var constructorRef: Constructor<MessagesByChatIdSelector>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("MessagesByChatIdSelector").append(')') }

  override fun fromJson(reader: JsonReader): MessagesByChatIdSelector {
    var timestamp: Date? = null
    var chatId: ChatId? = null
    var fieldSelector: MessageFieldSelector? = null
    var type: MessagesSelectorType? = null
    var limit: Int? = null
    var op: ComparisonOperator? = null
    // Starts with all bits set; reading type, limit, op or fieldSelector clears bit 0, 3, 4 or 5.
    // A set bit tells the default constructor to use that parameter's default.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown names are ignored together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for type throws instead of falling back to the default.
          type = messagesSelectorTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
          // $mask is inverted
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> timestamp = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        2 -> chatId = chatIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chatId",
            "chatId", reader)
        3 -> {
          // An explicit null still clears bit 3, so null is passed on as is, which matches the
          // default.
          limit = nullableIntAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          op = nullableComparisonOperatorAdapter.fromJson(reader)
          // $mask is inverted
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          fieldSelector = messageFieldSelectorAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("fieldSelector", "fieldSelector", reader)
          // $mask is inverted
          mask = mask and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffc6 has only bits 0, 3, 4 and 5 clear, so every defaulted property appeared;
    // timestamp and chatId bits are never touched. For example, if op is missing, mask is
    // 0xffffffd6 and the reflective path runs.
    if (mask == 0xffffffc6.toInt()) {
      // All parameters present
      @Suppress(
        "UNCHECKED_CAST",
        "RedundantSuppression",
        "USELESS_CAST"
      )
      // These casts cannot fail here, because a bit is cleared only after a non-null value was
      // read.
      return MessagesByChatIdSelector(
        type = type as MessagesSelectorType,
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        chatId = chatId ?: throw Util.missingProperty("chatId", "chatId", reader),
        limit = limit,
        op = op,
        fieldSelector = fieldSelector as MessageFieldSelector
      )
    }
    val localConstructorRef = this.constructorRef
    val constructorRef: Constructor<MessagesByChatIdSelector> = if (localConstructorRef == null) {
      // The extra int mask and DefaultConstructorMarker parameters belong to the constructor
      // Kotlin generates for default arguments.
      MessagesByChatIdSelector::class.java.getDeclaredConstructor(MessagesSelectorType::class.java,
          Date::class.java, ChatId::class.java, Int::class.javaObjectType,
          ComparisonOperator::class.java, MessageFieldSelector::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
    } else {
      localConstructorRef
    }
    // timestamp and chatId have no defaults, so a missing value must throw even on this path.
    if (timestamp == null) {
      throw Util.missingProperty("timestamp", "timestamp", reader)
    }
    if (chatId == null) {
      throw Util.missingProperty("chatId", "chatId", reader)
    }
    // Missing defaulted properties are passed as null, and the constructor swaps in the default
    // for each set mask bit.
    return constructorRef.newInstance(
      type,
      timestamp,
      chatId,
      limit,
      op,
      fieldSelector,
      mask,
      /* DefaultConstructorMarker */ null
    )
  }

  /**
   * A null value is rejected; callers must use nullSafe() to write null.
   */
  override fun toJson(writer: JsonWriter, value_: MessagesByChatIdSelector?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    messagesSelectorTypeAdapter.toJson(writer, value_.type)
    writer.name("timestamp")
    dateAdapter.toJson(writer, value_.timestamp)
    writer.name("chatId")
    chatIdAdapter.toJson(writer, value_.chatId)
    writer.name("limit")
    nullableIntAdapter.toJson(writer, value_.limit)
    writer.name("op")
    nullableComparisonOperatorAdapter.toJson(writer, value_.op)
    writer.name("fieldSelector")
    messageFieldSelectorAdapter.toJson(writer, value_.fieldSelector)
    writer.endObject()
  }
}
