/*
 * Polls a public group chat forever as a cold flow, asking for up to 100 messages newer than a
 * time cursor and emitting the chat with each non-empty batch sorted by sortTimestamp. The cursor
 * starts from the caller's value and moves to the batch's largest maxFedOrUpdateTime after each
 * emit. Empty polls wait longer than non-empty ones.
 */
package com.obledex.app.chat.domain.usecases

import com.obledex.app.chat.bloc.maxFedOrUpdateTime
import com.obledex.app.chat.bloc.sortTimestamp
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.chat.PublicGroupStartDate
import java.util.Date
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PollPublicGroupChatUseCase(
    private val chatManager: ChatManager
) {
    operator fun invoke(chatId: ChatId.Group, maxFedOrUpdateTime: Long?): Flow<Pair<Chat, List<ChatMessage>>> = flow {
        // Local copy so the cursor can advance between polls; each collector of the flow gets its
        // own.
        var maxFedOrUpdateTime = maxFedOrUpdateTime
        while (true) {
            // Never ask for messages older than the public group's start date
            val since = maxOf(
                maxFedOrUpdateTime ?: 0L,
                PublicGroupStartDate(chatId.groupId)
            )
            val messages = chatManager.listMessagesOfChat(
                chatId,
                Date(since),
                ComparisonOperator.GreaterThan,
                100
            )
            val sortedMessages = messages.sortedBy { it.sortTimestamp }
            if (sortedMessages.isEmpty()) {
                // Nothing new: wait 15 to 29 seconds, since nextInt excludes its upper bound.
                delay(Random.nextInt(15, 30).toDuration(DurationUnit.SECONDS))
            } else {
                // Because the query uses GreaterThan, moving the cursor to the newest time seen
                // keeps this batch from being returned again.
                maxFedOrUpdateTime = sortedMessages.maxByOrNull { it.maxFedOrUpdateTime }
                    ?.maxFedOrUpdateTime
                // If the chat is not found, a bare Chat built from the id is emitted in its place.
                val chat = chatManager.getChat(chatId) ?: Chat(chatId)
                emit(chat to sortedMessages)
                // A non-empty poll is followed by a shorter wait of 5 to 9 seconds.
                delay(Random.nextInt(5, 10).toDuration(DurationUnit.SECONDS))
            }
        }
    }
}
