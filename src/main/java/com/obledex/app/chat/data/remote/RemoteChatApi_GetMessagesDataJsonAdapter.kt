/*
 * Reads and writes RemoteChatApi.GetMessagesData as a JSON object with five optional keys:
 * timestamp, chatId, limit, op and selectors. Each value goes through its own nested adapter from
 * Moshi. fromJson clears one mask bit per key it finds, in the order of the options list. If all
 * five bits are cleared, it builds the object with the plain constructor. If any key is missing, a
 * reflective defaults constructor receives the mask and fills the missing properties with their
 * declared defaults. toJson always writes all five names in that same order.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.chat.MessagesSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

public class RemoteChatApi_GetMessagesDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemoteChatApi.GetMessagesData>() {
  /**
   * The position of each name here is the index that selectName returns, and that index picks the
   * branch and the bit (1 shl index) in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("timestamp", "chatId", "limit", "op", "selectors")

  private val nullableDateAdapter: JsonAdapter<Date?> =
      moshi.adapter(Date::class.java, emptySet(), "timestamp")

  private val nullableChatIdAdapter: JsonAdapter<ChatId?> =
      moshi.adapter(ChatId::class.java, emptySet(), "chatId")

  /**
   * javaObjectType asks for the boxed Integer adapter, so a JSON null is read as a null limit
   * rather than being rejected as a primitive.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "limit")

  private val nullableComparisonOperatorAdapter: JsonAdapter<ComparisonOperator?> =
      moshi.adapter(ComparisonOperator::class.java, emptySet(), "op")

  /**
   * The element type is built with Types.newParameterizedType so that Moshi can choose an element
   * adapter for MessagesSelector at runtime.
   */
  private val nullableCollectionOfMessagesSelectorAdapter:
      JsonAdapter<Collection<MessagesSelector>?> =
      moshi.adapter(Types.newParameterizedType(Collection::class.java,
      MessagesSelector::class.java), emptySet(), "selectors")

  public override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RemoteChatApi.GetMessagesData").append(')')
    }

  @Volatile
  private var constructorRef: Constructor<RemoteChatApi.GetMessagesData>? = null

  public override fun fromJson(reader: JsonReader): RemoteChatApi.GetMessagesData {
    var timestamp: Date? = null
    var chatId: ChatId? = null
    var limit: Int? = null
    var op: ComparisonOperator? = null
    var selectors: Collection<MessagesSelector>? = null
    // The low five bits map to timestamp, chatId, limit, op and selectors in that order. Reading a
    // key clears its bit whatever the value is, null included.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          timestamp = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          chatId = nullableChatIdAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          limit = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          op = nullableComparisonOperatorAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          selectors = nullableCollectionOfMessagesSelectorAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFE0 means all of the low five bits are cleared. If only timestamp and chatId arrive,
    // the mask is 0xFFFFFFFC, so bits 2 to 4 stay set and limit, op and selectors take their
    // defaults.
    if (mask0 == 0xFFFFFFE0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RemoteChatApi.GetMessagesData(
          timestamp = timestamp,
          chatId = chatId,
          limit = limit,
          op = op,
          selectors = selectors
      )
    }
    // The parameter types must line up with the constructor. limit is declared as the boxed
    // Integer, while the mask is the primitive int. The lookup is cached in constructorRef for
    // later calls.
    val localConstructor: Constructor<RemoteChatApi.GetMessagesData> =
        this.constructorRef ?:
            RemoteChatApi.GetMessagesData::class.java.getDeclaredConstructor(Date::class.java,
                ChatId::class.java, Int::class.javaObjectType, ComparisonOperator::class.java,
                Collection::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
    return localConstructor.newInstance(
        timestamp,
        chatId,
        limit,
        op,
        selectors,
        mask0,
        null
    )
  }

  /**
   * A null value is rejected, so callers that need to write null must wrap this adapter with
   * nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.GetMessagesData?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timestamp")
    nullableDateAdapter.toJson(writer, value_.timestamp)
    writer.name("chatId")
    nullableChatIdAdapter.toJson(writer, value_.chatId)
    writer.name("limit")
    nullableIntAdapter.toJson(writer, value_.limit)
    writer.name("op")
    nullableComparisonOperatorAdapter.toJson(writer, value_.op)
    writer.name("selectors")
    nullableCollectionOfMessagesSelectorAdapter.toJson(writer, value_.selectors)
    writer.endObject()
  }
}
