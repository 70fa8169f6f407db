package com.obledex.app.chat.domain.models

import com.obledex.app.chat.domain.Linkify
import com.obledex.app.chat.model.WithMatchContext
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage.Reaction
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import java.util.Date

/**
 * A chat message as the chat screens show it: the sender, payload and context resolved.
 */
data class ChatMessage(
    val chatId: ChatId,
    val messageId: String,
    val context: ChatContext? = null,
    val sender: User?,
    val text: String,
    val payload: ChatMessagePayload? = null,
    val reactions: List<Reaction>? = null,
    val links: List<Linkify.LinkSpec>? = null,
    val sentTime: Date,
    val fedTime: Date? = null,
    val updateTime: Date? = null,
    val deletionDate: Date? = null,
    val type: MessageType = MessageType.Text,
) {
    val senderUserId: String?
        get() = sender?.userId

    /**
     * The time the server fed the message, or the send time while it is not fed yet.
     */
    val sortTime: Date
        get() = fedTime ?: sentTime

    val sortTimestamp: Long
        get() = sortTime.time

    /**
     * The game of a payload that carries a match context, such as a match result.
     */
    val payloadGamePackage: GamePackage?
        get() = (payload as? WithMatchContext)?.gamePackage

    /**
     * The game of the match the message was sent in.
     */
    val contextGamePackage: GamePackage?
        get() = (context as? WithMatchContext)?.gamePackage

    /**
     * Only the sender may delete a message, and only while it is not deleted yet.
     */
    fun canBeDeleted(actor: User): Boolean = senderUserId == actor.userId && deletionDate == null
}
