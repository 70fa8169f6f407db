/*
 * Routes session events to the chat manager by the runtime type of their data payload. Sent,
 * reaction-updated and deleted message payloads all go to onChatMessage with their message and
 * chat. Chat-list and single-chat payloads go to onChatUpdated, and any other payload is ignored.
 */
package com.obledex.app.chat.data

import com.obledex.app.chat.data.remote.RemoteChatApi
import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.FlowCollector

internal class ChatManagerStartEventCollector(
    private val manager: DefaultChatManager,
) : FlowCollector<Event> {

    override suspend fun emit(value: Event) {
        when (val data = value.data) {
            is RemoteChatApi.MessageSentData -> manager.onChatMessage(data.message, data.chat)
            is RemoteChatApi.MessageReactionsUpdatedData -> manager.onChatMessage(data.message, data.chat)
            is RemoteChatApi.MessageDeletedData -> manager.onChatMessage(data.message, data.chat)
            is RemoteChatApi.ChatsData -> {
                manager.logger.debug { "onChatsEvent (${data.chats.size} chats)" }
                // Each chat in the batch is passed on separately, in list order.
                data.chats.forEach { manager.onChatUpdated(it) }
            }
            is RemoteChatApi.ChatUpdatedData -> {
                manager.logger.debug { "onChatUpdatedEvent" }
                manager.onChatUpdated(data.chat)
            }
            else -> Unit
        }
    }
}
