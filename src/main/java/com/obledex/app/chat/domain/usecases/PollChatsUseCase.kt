/*
 * Polls the chat manager in an endless loop for one message per given chat and emits each as a
 * chat and message pair in a cold flow that runs only while collected. Each round builds one
 * selector per chat id, fetches, and pairs each message with its stored chat or a new chat built
 * from its id. A round emits only when the result is non-empty and differs from the previous
 * emitted result. After emitting it waits 15 seconds; otherwise, or after a failed fetch, it waits
 * 30 seconds.
 */
package com.obledex.app.chat.domain.usecases

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.chat.MessagesByChatIdSelector
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.Date
import kotlin.time.Duration.Companion.seconds

class PollChatsUseCase(
    private val chatManager: ChatManager,
) {
    private val logger = EloLogger()

    suspend operator fun invoke(chatIds: List<ChatId>): Flow<Pair<Chat, ChatMessage>> {
        return flow {
            // Null until the first emission, so the first non-empty result is always emitted.
            var lastFetchedLatestMessages: List<Pair<Chat, ChatMessage>>? = null
            while (true) {
                val selectors = chatIds.map { chatId ->
                    MessagesByChatIdSelector(
                        chatId = chatId,
                        timestamp = Date(EloClock.currentTimeMillis() + 30.seconds.inWholeMilliseconds),
                        op = ComparisonOperator.LessThan,
                        limit = 1,
                    )
                }
                // Only fetching is guarded; a failed fetch waits and retries.
                val latestMessages = try {
                    chatManager.listMessages(selectors)
                        .map { latestMessage ->
                            (chatManager.getChat(latestMessage.chatId) ?: Chat(latestMessage.chatId)) to latestMessage
                        }
                } catch (e: Throwable) {
                    delay(30.seconds)
                    // Skipping the comparison keeps the previous result as the baseline.
                    continue
                }
                // An empty result never replaces the baseline, and an equal list is not emitted
                // again.
                if (latestMessages.isNotEmpty() && latestMessages != lastFetchedLatestMessages) {
                    lastFetchedLatestMessages = latestMessages
                    latestMessages.forEach { emit(it) }
                    delay(15.seconds)
                } else {
                    delay(30.seconds)
                }
            }
        }
    }
}
