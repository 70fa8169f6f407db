/*
 * Notification payload for a chat message, with a user, optional group, string-keyed user map and
 * an optional ChatContext.Match that defaults to null.
 */
package com.obledex.app.feature.inappnotifications.domain.models

import com.obledex.app.core.business.chat.ChatContext
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

data class NewMessage(
    val user: User,
    val group: Group?,
    val message: ChatMessage,
    val users: Map<String, User>,
    val gameChatContext: ChatContext.Match? = null,
    override val timestamp: Long
) : InAppNotification {

    /**
     * Prints only the message and sender ids, not the message content.
     */
    override fun toString(): String =
        "NewMessage[messageId=${message.messageId},senderUserId=${message.senderUserId}]"
}
