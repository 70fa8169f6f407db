/*
 * Suspending contract for sending a message into a chat, returning a chat paired with a chat
 * message.
 */
package com.obledex.app.core.domain.usecases

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.utils.IdUtils

interface SendMessageUseCase {
    /**
     * Default arguments are evaluated on each call, so any call without a messageId runs
     * IdUtils.createChatMessageId again.
     */
    suspend operator fun invoke(
        chatId: ChatId,
        message: CharSequence,
        messageId: String = IdUtils.createChatMessageId(),
        type: MessageType = MessageType.Text,
        context: String? = null,
        payload: ChatMessagePayload? = null
    ): Pair<Chat, ChatMessage>
}
