/*
 * Pairs a chat id with a message id as one immutable value.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.chat.ChatId

data class MessageReactionArgs(
    val chatId: ChatId,
    val messageId: String,
)
