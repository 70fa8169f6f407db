package com.obledex.app.chat.domain.usecases

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.Flow

class PollChatUseCase(
    private val chatManager: ChatManager
) {
    suspend operator fun invoke(chatId: ChatId): Flow<Chat> {
        // Every caller gets the same settings: no start time, not read-only and a 30-second
        // polling interval.
        val scope = chatManager.enterChat(
            chatId = chatId,
            startTimestamp = 0,
            readOnly = false,
            interval = 30.toDuration(DurationUnit.SECONDS)
        )
        return scope
    }
}
