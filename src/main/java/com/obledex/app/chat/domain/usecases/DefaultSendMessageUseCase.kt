/*
 * Sends a chat message as the current actor after deciding whether it should stay local-only. It
 * reads the actor and, in direct chats, the partner, then checks the blacklist and rookie-link
 * rules through GroupManager. It clears the draft text in ChatManager and passes everything to
 * ChatManager.sendMessage, returning that call's result.
 */
package com.obledex.app.chat.domain.usecases

import com.obledex.app.chat.domain.Linkify
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.friends
import com.obledex.app.core.business.group.isInverseBlacklisted
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.domain.usecases.SendMessageUseCase

internal class DefaultSendMessageUseCase(
    private val groupManager: GroupManager,
    private val actorManager: ActorManager,
    private val chatManager: ChatManager
) : SendMessageUseCase {
    override suspend fun invoke(
        chatId: ChatId,
        message: CharSequence,
        messageId: String,
        type: MessageType,
        context: String?,
        payload: ChatMessagePayload?
    ): Pair<Chat, ChatMessage> {
        // The check below treats a null experienceLevel as Rookie, so the link rule also covers
        // users with no level set.
        val actorUser = actorManager.actorUser()
        val senderId = actorUser.userId
        // receiverId is null for any chat that isn't ChatId.Direct, which makes both checks below
        // false, so such chats are never marked local-only here.
        val receiverId = (chatId as? ChatId.Direct)?.oneOnOneChatPartner(senderId)

        // The && short-circuits, so isInverseBlacklisted is only queried when a direct partner
        // exists.
        val senderIsInverseBlacklist = (receiverId != null) && groupManager.isInverseBlacklisted(senderId, receiverId)
        // Rookies sending a link in a direct chat to someone who isn't a friend get their message blocked
        val senderBlocked = (actorUser.experienceLevel ?: UserExperienceLevel.Rookie) == UserExperienceLevel.Rookie &&
                             receiverId != null &&
                             senderIsInverseBlacklist == false &&
                             Linkify.findFirstLink(message.toString(), 1)?.url != null &&
                             groupManager.friends(senderId).any { it.userId == receiverId && it.role == MemberRole.Member } == false

        // Clear the pending input text before sending
        chatManager.updateCurrentMessageText(chatId, "")

        // A blocked message is not dropped here; it is still passed to sendMessage, as a local-only
        // message.
        val blocked = senderIsInverseBlacklist || senderBlocked
        // localOnly is true when either flag holds; for example, a rookie linking to a non-friend
        // sends with localOnly = true.
        return chatManager.sendMessage(
            chatId = chatId,
            message = message,
            messageId = messageId,
            type = type,
            context = context,
            payload = payload,
            localOnly = blocked
        )
    }
}
