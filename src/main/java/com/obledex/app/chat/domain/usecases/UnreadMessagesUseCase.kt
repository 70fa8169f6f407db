package com.obledex.app.chat.domain.usecases

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.group.GroupManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * True while a direct chat, or the chat of a group the actor belongs to, has unread messages.
 */
class UnreadMessagesUseCase(
    private val chatManager: ChatManager,
    private val groupManager: GroupManager,
) {
    operator fun invoke(): Flow<Boolean> =
        combine(chatManager.streamChats(), groupManager.groups) { chats, groups ->
            chats.any { chat ->
                val chatId = chat.chatId
                chat.hasUnreadMessages && (chatId !is ChatId.Group || chatId.key in groups)
            }
        }.distinctUntilChanged()
}
