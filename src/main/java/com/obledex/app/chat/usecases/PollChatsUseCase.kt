/*
 * Polls the chat manager for each chat's latest message and streams changes as (chat, message)
 * pairs. The flow loops forever: each round builds one selector per chat id, fetches messages, and
 * pairs each with its chat, or a bare Chat when the lookup returns null. A round's list is emitted
 * only when it differs from the previous round's. Failed or unchanged rounds wait 30 seconds, and
 * emitting rounds wait 15.
 */
package com.obledex.app.chat.usecases

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.chat.MessagesByChatIdSelector
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import java.util.Date
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PollChatsUseCase(
    private val chatManager: ChatManager,
) {

    private val logger: Logger = EloLogger()

    suspend operator fun invoke(chatIds: List<ChatId>): Flow<Pair<Chat, ChatMessage>> =
        flow<Pair<Chat, ChatMessage>> {
            // Null before the first emission, so any non-empty first result is emitted.
            var lastState: List<Pair<Chat, ChatMessage>>? = null

            while (true) {
                // Each selector's window ends 30 s past now, so a message stamped 10 s ahead of
                // the local clock still matches.
                val lastTimes = chatIds.map { chatId ->
                    MessagesByChatIdSelector(
                        timestamp = Date(EloClock.currentTimeMillis() + 30_000), // Latest message before a point 30s ahead
                        chatId = chatId,
                        limit = 1,
                        op = ComparisonOperator.LessThan,
                    )
                }

                val state = try {
                    val messages = chatManager.listMessages(
                        lastTimes
                    )


                    buildList<Pair<Chat, ChatMessage>> {
                        messages.forEach { message ->
                            val chat = chatManager.getChat(message.chatId) ?: Chat(message.chatId)
                            add(chat to message)
                        }
                    }
                } catch (t: Throwable) {
                    delay(30.seconds)
                    continue
                }

                // The whole list is compared, so one changed chat re-emits every pair.
                if (state.isEmpty() || state == lastState) {
                    delay(30.seconds)
                    continue
                }

                lastState = state
                state.forEach { (chat, lastMessage) ->
                    emit(chat to lastMessage)
                }
                delay(15.seconds)
            }
        }

}
