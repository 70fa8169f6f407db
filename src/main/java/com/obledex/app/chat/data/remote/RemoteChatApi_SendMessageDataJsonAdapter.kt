/*
 * Converts a send-message request between JSON and RemoteChatApi.SendMessageData, which has seven
 * fields of which only "context" and "payload" may be null. Each field type gets its own adapter,
 * looked up once from Moshi in the constructor. A type Moshi cannot handle (ChatId, MessageType or
 * Date) therefore fails when this adapter is built rather than on first parse. fromJson collects
 * values by key in any order and constructs the object positionally; toJson writes the keys in the
 * options order.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.MessageType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Date

/**
 * Moshi JSON Adapter for [RemoteChatApi.SendMessageData].
 */
public class RemoteChatApi_SendMessageDataJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteChatApi.SendMessageData>() {
    /**
     * Positions in this list are the indexes matched by the when branches in fromJson, so
     * reordering one requires reordering the other.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("messageId", "chatId", "context", "type", "text", "payload", "sentTime")

    /**
     * Used for both "messageId" and "text", which must be non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "messageId")

    private val chatIdAdapter: JsonAdapter<ChatId> =
        moshi.adapter(ChatId::class.java, emptySet(), "chatId")

    /**
     * Used for both "context" and "payload", which may be null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "context")

    private val messageTypeAdapter: JsonAdapter<MessageType> =
        moshi.adapter(MessageType::class.java, emptySet(), "type")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "sentTime")

    public override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("RemoteChatApi.SendMessageData").append(')')
    }

    public override fun fromJson(reader: JsonReader): RemoteChatApi.SendMessageData {
        var messageId: String? = null
        var chatId: ChatId? = null
        var context: String? = null
        var type: MessageType? = null
        var text: String? = null
        var payload: String? = null
        var sentTime: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for any required field throws unexpectedNull at once; a missing
                // key is caught only when the object is built.
                0 -> messageId = (stringAdapter.fromJson(reader)) ?: throw (Util.unexpectedNull("messageId", "messageId", reader))
                1 -> chatId = (chatIdAdapter.fromJson(reader)) ?: throw (Util.unexpectedNull("chatId", "chatId", reader))
                2 -> context = nullableStringAdapter.fromJson(reader)
                3 -> type = (messageTypeAdapter.fromJson(reader)) ?: throw (Util.unexpectedNull("type", "type", reader))
                4 -> text = (stringAdapter.fromJson(reader)) ?: throw (Util.unexpectedNull("text", "text", reader))
                5 -> payload = nullableStringAdapter.fromJson(reader)
                // How the date is encoded in JSON is decided by whichever Date adapter the Moshi
                // instance supplies.
                6 -> sentTime = (dateAdapter.fromJson(reader)) ?: throw (Util.unexpectedNull("sentTime", "sentTime", reader))
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are positional and must follow the constructor's parameter order: messageId,
        // chatId, context, type, text, payload, sentTime.
        return RemoteChatApi.SendMessageData((messageId ?: throw (Util.missingProperty("messageId", "messageId", reader))),
            (chatId ?: throw (Util.missingProperty("chatId", "chatId", reader))), context, (type ?: throw (Util.missingProperty("type", "type", reader))), (text ?: throw (Util.missingProperty("text", "text", reader))), payload, (sentTime ?: throw (Util.missingProperty("sentTime", "sentTime", reader))))
    }

    public override fun toJson(writer: JsonWriter, value_: RemoteChatApi.SendMessageData?) {
        if (value_ == null) {
            throw (NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values."))
        }
        writer.beginObject()
        writer.name("messageId")
        stringAdapter.toJson(writer, value_.messageId)
        writer.name("chatId")
        chatIdAdapter.toJson(writer, value_.chatId)
        writer.name("context")
        // A null context or payload is passed to the nullable adapter rather than skipped, so the
        // key is still emitted unless the writer drops nulls.
        nullableStringAdapter.toJson(writer, value_.context)
        writer.name("type")
        messageTypeAdapter.toJson(writer, value_.type)
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("payload")
        nullableStringAdapter.toJson(writer, value_.payload)
        writer.name("sentTime")
        dateAdapter.toJson(writer, value_.sentTime)
        writer.endObject()
    }
}
