/*
 * Streams, for one user, the newest message of each public group chat that user has joined, polled
 * only while the app is resumed. Group updates are narrowed to qualifying public groups and turned
 * into their chat ids. Identical id lists are dropped, and each new list cancels the previous poll
 * and starts a fresh one. The stream opens with an empty list, so collectors get a value at once.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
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
import com.obledex.app.core.utils.EloClock
import kotlin.Pair
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.transformLatest
import java.util.Date

class PollPublicGroupChatsUseCase(
  private val groupManager: GroupManager,
  private val chatManager: ChatManager,
  private val applicationLifecycle: ApplicationLifecycle,
) {
  private val logger = EloLogger()
  suspend operator fun invoke(actorUserId: String): Flow<List<Pair<Chat, ChatMessage>>> =
    groupManager
      .groups
      .filterNotNull()
      .transform { groups ->
        val publicGroups = groups.values.filterPublicGroupForChat(actorUserId)
        // An empty list stops the running poll when no public group matches.
        emit(publicGroups.map { groupChatId(it) })
      }
      .distinctUntilChanged()
      .transformLatest { groupChatIds ->
        logger.debug { "pollPublicGroupChats: groups changed" }
        // With no ids, collectors get an empty list and no polling runs until the ids change.
        if (groupChatIds.isEmpty()) emit(emptyList())
        else pollPublicGroupChats(groupChatIds, applicationLifecycle)
      }
      .onStart { emit(emptyList()) }

  /**
   * A group qualifies only if it is public, has a public group type, and lists the actor as a
   * member with a non-null entry date.
   */
  private fun Collection<Group>.filterPublicGroupForChat(actorUserId: String) =
    filter { group ->
      group.type == GroupType.Public &&
        group.publicGroupType != null &&
        group.members.any { member ->
          member.userId == actorUserId && member.entryDate != null
        }
    }

  private suspend fun FlowCollector<List<Pair<Chat, ChatMessage>>>.pollPublicGroupChats(
    groupChatIds: List<ChatId.Group>,
    applicationLifecycle: ApplicationLifecycle,
  ) {
    // Local to each poll, so a new id list or a fresh poll always emits its first non-empty
    // result.
    var lastChatMessages: List<Pair<Chat, ChatMessage>>? = null
    // Each state change cancels the loop below, and each Resumed state starts it again.
    applicationLifecycle
      .collectLatest { state ->
        if (state != EloLifecycle.State.Resumed) return@collectLatest
        logger.debug { "polling public group chats: " + groupChatIds.joinToString() }
        // Never exits on its own: it stops only when a lifecycle change or a new id list cancels
        // it.
        while (true) {
          val chatMessages =
            try {
              // One selector per chat with limit 1 and a timestamp 30 s ahead of the clock returns
              // that chat's latest message, including ones stamped up to 30 s in the future.
              chatManager
                .listMessages(
                  groupChatIds.map { groupChatId ->
                    MessagesByChatIdSelector(
                      timestamp = Date(EloClock.currentTimeMillis() + 30_000L),
                      chatId = groupChatId,
                      limit = 1,
                      op = ComparisonOperator.LessThan,
                    )
                  },
                )
                .mapNotNull { chatMessage ->
                  val chat = chatManager.getChat(chatMessage.chatId) ?: return@mapNotNull null
                  chat to chatMessage
                }
            } catch (error: Throwable) {
              // Any failure waits 30 s and retries with the same ids.
              delay(30.seconds)
              continue
            }
          // New results are emitted and re-polled after 15 s; empty or unchanged results wait 30
          // s.
          if (chatMessages.isNotEmpty() && chatMessages != lastChatMessages) {
            logger.debug { "fetched new messages for public groups" }
            lastChatMessages = chatMessages
            emit(chatMessages)
            delay(15.seconds)
          } else {
            delay(30.seconds)
          }
        }
      }
  }
}
