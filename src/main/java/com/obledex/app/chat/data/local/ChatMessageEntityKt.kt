/*
 * Maps a stored message row to the business ChatMessage, copying every field except the row id.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage

/**
 * chatId is parsed back with ChatId.valueOf, and all other values pass through unchanged.
 */
fun ChatMessageEntity.getChatMessage() = ChatMessage(
    chatId = ChatId.valueOf(this.chatId),
    messageId = this.messageId,
    context = this.context,
    senderUserId = this.senderUserId,
    text = this.text,
    type = this.type,
    sentTime = this.sentTime,
    payload = this.payload,
    reactions = this.reactions,
    fedTime = this.fedTime,
    updateTime = this.updateTime,
    deletionDate = this.deletionDate
)
