/*
 * Defines the chat protocol spoken over a remote session. Outgoing commands are named by string
 * constants, and commandDataMap ties each name to the data class sent with it. Incoming event
 * names are tied in eventDataMap to the data class their payload is read into. initMoshi runs the
 * default session setup first. It then registers polymorphic adapters that choose a subclass from
 * a "type" field for message selectors, payload attachments, message payloads and chat contexts.
 */
package com.obledex.app.chat.data.remote

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatContext
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.chat.MessagesByChatIdSelector
import com.obledex.app.core.business.chat.MessagesSelector
import com.obledex.app.core.business.chat.MessagesSelectorType
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.util.Date

object RemoteChatApi : RemoteSessionApi {
    @JsonClass(generateAdapter = true)
    data class GetChatsData(
        val chatId: ChatId? = null,
        val updatedSince: Date? = null,
    )

    /**
     * Every field is nullable and defaults to null, so a request can set any mix of them;
     * selectors is written through the MessagesSelector adapter registered in initMoshi.
     */
    @JsonClass(generateAdapter = true)
    data class GetMessagesData(
        val timestamp: Date? = null,
        val chatId: ChatId? = null,
        val limit: Int? = null,
        val op: ComparisonOperator? = null,
        val selectors: Collection<MessagesSelector>? = null,
    )

    /**
     * context and payload are plain strings here, not ChatContext or ChatMessagePayload, so the
     * polymorphic adapters in initMoshi are not used for them when sending.
     */
    @JsonClass(generateAdapter = true)
    data class SendMessageData(
        val messageId: String,
        val chatId: ChatId,
        val context: String?,
        val type: MessageType,
        val text: String,
        val payload: String?,
        val sentTime: Date,
    )

    /**
     * reactions is nullable, so a request can leave it null rather than send a list.
     */
    @JsonClass(generateAdapter = true)
    data class UpdateMessageReactionsData(
        val chatId: ChatId,
        val messageId: String,
        val reactions: List<String>?,
    )

    /**
     * readTime is required on every update; creationDate may be left null.
     */
    @JsonClass(generateAdapter = true)
    data class UpdateChatData(
        val chatId: ChatId,
        val readTime: Date,
        val creationDate: Date? = null,
    )

    @JsonClass(generateAdapter = true)
    data class DeleteMessageData(
        val chatId: ChatId,
        val messageId: String,
    )

    @JsonClass(generateAdapter = true)
    data class DeleteChatData(
        val chatId: ChatId,
    )

    /**
     * Mirrors ClientBroadcastData, which arrives with a single sender where this sends a
     * collection of recipients.
     */
    @JsonClass(generateAdapter = true)
    data class SendClientBroadcastData(
        val recipients: Collection<String>,
        val type: String,
        val context: String?,
        val payload: String,
    )

    /**
     * Callers use these constants as the command names, and they are the same strings used as keys
     * in commandDataMap.
     */
    const val GetChats = "GetChats"
    const val GetMessages = "GetMessages"
    const val SendMessage = "SendMessage"
    const val UpdateMessageReactions = "UpdateMessageReactions"
    const val UpdateChat = "UpdateChat"
    const val DeleteMessage = "DeleteMessage"
    const val DeleteChat = "DeleteChat"
    const val SendClientBroadcast = "SendClientBroadcast"

    /**
     * Holds one entry per command constant above, eight in all, each paired with its request data
     * class.
     */
    override val commandDataMap = mapOf(
        GetChats to GetChatsData::class.java,
        GetMessages to GetMessagesData::class.java,
        SendMessage to SendMessageData::class.java,
        UpdateMessageReactions to UpdateMessageReactionsData::class.java,
        UpdateChat to UpdateChatData::class.java,
        DeleteMessage to DeleteMessageData::class.java,
        DeleteChat to DeleteChatData::class.java,
        SendClientBroadcast to SendClientBroadcastData::class.java,
    )

    @JsonClass(generateAdapter = true)
    data class ChatsData(
        val chats: List<Chat>,
    )

    @JsonClass(generateAdapter = true)
    data class MessagesData(
        val messages: List<ChatMessage>,
    )

    /**
     * chat is optional, so this event can carry the message alone.
     */
    @JsonClass(generateAdapter = true)
    data class MessageSentData(
        val message: ChatMessage,
        val chat: Chat? = null,
    )

    @JsonClass(generateAdapter = true)
    data class MessageReactionsUpdatedData(
        val message: ChatMessage,
        val chat: Chat? = null,
    )

    @JsonClass(generateAdapter = true)
    data class ChatUpdatedData(
        val chat: Chat,
    )

    @JsonClass(generateAdapter = true)
    data class MessageDeletedData(
        val message: ChatMessage,
        val chat: Chat? = null,
    )

    /**
     * Only the id is carried, since the chat itself is gone.
     */
    @JsonClass(generateAdapter = true)
    data class ChatDeletedData(
        val chatId: ChatId,
    )

    @JsonClass(generateAdapter = true)
    data class ClientBroadcastData(
        val sender: String,
        val type: String,
        val context: String?,
        val payload: String,
    )

    /**
     * Event names are written as literals here rather than constants, so a renamed event must be
     * changed in this map directly.
     */
    override val eventDataMap = mapOf(
        "Chats" to ChatsData::class.java,
        "Messages" to MessagesData::class.java,
        "MessageSent" to MessageSentData::class.java,
        "MessageReactionsUpdated" to MessageReactionsUpdatedData::class.java,
        "ChatUpdated" to ChatUpdatedData::class.java,
        "MessageDeleted" to MessageDeletedData::class.java,
        "ChatDeleted" to ChatDeletedData::class.java,
        "ClientBroadcast" to ClientBroadcastData::class.java,
    )

    override val adapters: Map<Class<*>, JsonAdapter<*>> = mapOf(
        // Unrecognised selector type names are kept as Unknown
        MessagesSelectorType::class.java to SealedEnumClassAdapter<MessagesSelectorType>(
            MessagesSelectorType::class
        ) { type -> MessagesSelectorType.Unknown(type) },
    )

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>,
    ) {
        // Moshi checks factories in the order they are added. Anything defaultInitMoshi registers
        // for these same types is therefore found before the adapters added below.
        defaultInitMoshi(builder, commandDataMap, eventDataMap)

        // The label comes from MessagesSelectorType.MessagesByChatId.name, so the JSON "type"
        // value and the selector type name stay the same string. Only this one subtype is listed,
        // and no default subtype is set.
        val messagesSelectorAdapter = PolymorphicJsonAdapterFactory.newBuilder(
            MessagesSelector::class.java,
            "type"
        )
            .withSubtype(
                MessagesByChatIdSelector::class.java,
                MessagesSelectorType.MessagesByChatId.name,
            )
            .build()

        // Uses the lowercase label "url", unlike the capitalised payload labels. Attachments whose
        // "type" is not listed are mapped to UnknownAttachment, the default subtype.
        val payloadAttachmentAdapter = PolymorphicJsonAdapterFactory.newBuilder(
            ChatMessagePayload.Attachment::class.java, "type"
        )
            .withSubtype(ChatMessagePayload.UrlAttachment::class.java, "url")
            .defaultSubtype(ChatMessagePayload.UnknownAttachment::class.java)
            .build()

        // Lists four payload labels and sets no default subtype, unlike the attachment adapter
        // above.
        val payloadAdapter = PolymorphicJsonAdapterFactory.newBuilder(
            ChatMessagePayload::class.java, "type"
        )
            .withSubtype(ChatMessagePayload.Text::class.java, "Text")
            .withSubtype(ChatMessagePayload.MatchOffer::class.java, "MatchOffer")
            .withSubtype(ChatMessagePayload.LastRound::class.java, "LastRound")
            .withSubtype(ChatMessagePayload.Congratulation::class.java, "Congratulation")
            .build()

        // "Match" is the only context label registered.
        val contextAdapter = PolymorphicJsonAdapterFactory.newBuilder(
            ChatContext::class.java, "type"
        )
            .withSubtype(ChatContext.Match::class.java, "Match")
            .build()

        // All four polymorphic adapters are added after the defaults, in a single chain on the
        // builder.
        builder.add(messagesSelectorAdapter)
            .add(payloadAttachmentAdapter)
            .add(payloadAdapter)
            .add(contextAdapter)
    }
}
