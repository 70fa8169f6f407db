/*
 * Turns chat events into bloc events: a new message or a messages-acknowledged event is forwarded
 * with its chat id and chat, and other kinds are ignored.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.chat.ChatEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ChatEventCollector(private val bloc: FriendsNotificationsBloc) :
    FlowCollector<ChatEvent> {
    override suspend fun emit(event: ChatEvent) {
        // The else branch returns from emit itself, so nothing reaches the bloc.
        val notificationEvent = when (event) {
            is ChatEvent.Message -> FriendsNotificationsEvent.NewMessage(
                chatId = event.chatId,
                chat = event.chat,
                message = event.message
            )

            is ChatEvent.MessagesAcknowledged -> FriendsNotificationsEvent.MessagesAcknowledged(
                chatId = event.chatId,
                chat = event.chat
            )

            else -> return
        }
        bloc.add(notificationEvent)
    }
}
