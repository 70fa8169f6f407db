/*
 * Builds a log message naming the chat id of a new-message event.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.logging.LogFormatter

class NewMessageLogLine(event: Any) : (LogFormatter) -> String {
    /**
     * Casting here makes a wrong event type fail when the object is created, not when it is
     * logged.
     */
    private val event: FriendsNotificationsEvent.NewMessage = event as FriendsNotificationsEvent.NewMessage

    override fun invoke(logFormatter: LogFormatter): String {
        return "onNewMessage: chatId=${event.message.chatId}"
    }
}
