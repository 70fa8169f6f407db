/*
 * Mutable storage row for one chat message, with defaults that let it be built empty and then
 * filled field by field.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.MessageType
import java.util.Date

/**
 * fedTime stays nullable, and update rejects any candidate without it.
 */
data class ChatMessageEntity(
    var id: Long = 0L,

    var chatId: String = "",

    var messageId: String = "",

    var context: String? = null,

    var senderUserId: String? = null,

    var text: String = "",

    var type: MessageType = MessageType.Text,

    var sentTime: Date = Date(),

    var fedTime: Date? = null,

    var updateTime: Date? = null,

    var deletionDate: Date? = null,

    var payload: String? = null,

    var reactions: List<ChatMessage.Reaction>? = null
)
