/*
 * Builds a log message that compares the chat id from an acknowledged-messages event with a
 * separately supplied current chat id.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.logging.LogFormatter

class MessagesAcknowledgedLogLine(event: Any, private val chatId: ChatId) : (LogFormatter) -> String {
    /**
     * The cast runs at construction, so any other event type throws ClassCastException right away
     * rather than when the message is built.
     */
    private val event: FriendsNotificationsEvent.MessagesAcknowledged = event as FriendsNotificationsEvent.MessagesAcknowledged

    override fun invoke(logFormatter: LogFormatter): String {
        return "onMessagesAcknowledged: chatId=${event.chat.chatId} (current=${chatId})"
    }
}
