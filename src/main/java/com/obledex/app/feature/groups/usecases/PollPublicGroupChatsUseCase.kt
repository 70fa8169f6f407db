/*
 * Streams the latest message of each public group chat the actor has joined, polling the chat
 * manager only while the application is resumed. The group map is reduced to a list of group chat
 * ids, and each distinct list restarts polling through transformLatest. Inside polling, lifecycle
 * changes restart or stop the fetch loop through collectLatest. A fetched list is emitted only
 * when it is non-empty and differs from the previous one.
 */
package com.obledex.app.feature.groups.usecases

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.chat.MessagesByChatIdSelector
import com.obledex.app.core.business.chat.groupChatId
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import java.util.Date
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest

class PollPublicGroupChatsUseCase(
    private val groupManager: GroupManager,
    private val chatManager: ChatManager,
    private val applicationLifecycle: ApplicationLifecycle,
) {
    private val logger: Logger = EloLogger()
    /**
     * distinctUntilChanged compares whole chat id lists, so a group update that leaves the ids
     * unchanged does not cancel the running poll. A change in ids does cancel it, and polling
     * restarts with fresh state.
     */
    suspend operator fun invoke(actorUserId: String): Flow<List<Pair<Chat, ChatMessage>>> = groupManager.groups
        .filterNotNull()
        .mapNotNull { groups ->
            groups.values
                .filter { filterPublicGroupForChat(it, actorUserId) }
                // an empty list stops polling when no public group matches
                .map { it.groupChatId() }
        }
        .distinctUntilChanged()
        .transformLatest { chatIds ->
            logger.debug { "pollPublicGroupChats: groups changed" }
            if (chatIds.isEmpty()) {
                emit(emptyList())
                return@transformLatest
            }
            pollPublicGroupChats(chatIds, applicationLifecycle = applicationLifecycle, flowCollector = this)
        }
        // emit an empty list first so collectors get an initial state.
        .onStart { emit(emptyList()) }

    /**
     * A group counts only if it is Public, has a non-null publicGroupType, and lists the actor
     * with a non-null entryDate; a member entry with a null entryDate is excluded.
     */
    private fun filterPublicGroupForChat(group: Group, actorUserId: String): Boolean {
        return group.type == GroupType.Public &&
                group.publicGroupType != null &&
                group.members.any { it.userId == actorUserId && it.entryDate != null }
    }

    private suspend fun pollPublicGroupChats(
        chatIds: List<ChatId.Group>,
        applicationLifecycle: ApplicationLifecycle,
        flowCollector: FlowCollector<List<Pair<Chat, ChatMessage>>>,
    ) {
        // This lives for one call, so it survives pause and resume within the same chat ids, and
        // identical results are not re-emitted after resuming, but it starts null again whenever
        // the ids change.
        var lastChatMessages: List<Pair<Chat, ChatMessage>>? = null
        applicationLifecycle
            .map { it == EloLifecyle.State.Resumed }
            .distinctUntilChanged()
            .collectLatest { resumed ->
                if (!resumed) return@collectLatest
                logger.debug { "polling public group chats: ${chatIds.joinToString()}" }
                // The loop has no exit; it ends only when collectLatest cancels it on a lifecycle
                // change, or when transformLatest cancels the whole call on new chat ids.
                while (true) {
                    val selectors = chatIds.map {
                        // Requests one message per chat dated strictly before now plus 30 seconds;
                        // with the clock at 1,000,000 ms the bound is 1,030,000 ms.
                        MessagesByChatIdSelector(
                            chatId = it,
                            count = 1,
                            toDate = Date(EloClock.currentTimeMillis() + 30_000),
                            inclusive = ComparisonOperator.LessThan,
                        )
                    }
                    val newLatestChatMessages = try {
                        chatManager
                            .listMessages(selectors)
                            .map {
                                // Each returned message is paired with the chat looked up by its
                                // own chatId.
                                chatManager.getChat(it.chatId) to it
                            }
                    } catch (e: Throwable) {
                        // retry after a pause when fetching fails.
                        delay(30.seconds)
                        continue
                    }
                    // An empty fetch emits nothing, so collectors keep the last list they
                    // received.
                    if (newLatestChatMessages.isNotEmpty() && lastChatMessages != newLatestChatMessages) {
                        logger.debug { "fetched new messages for public groups" }
                        lastChatMessages = newLatestChatMessages
                        flowCollector.emit(newLatestChatMessages)
                        // only poll every 15 seconds as long as new messages are coming in.
                        delay(15.seconds)
                    } else {
                        // Unchanged or empty results wait 30 seconds, twice the pause used after
                        // new messages.
                        delay(30.seconds)
                    }
                }
            }
    }
}
