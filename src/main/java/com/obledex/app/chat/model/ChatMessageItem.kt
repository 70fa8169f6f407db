package com.obledex.app.chat.model

import com.obledex.app.chat.bloc.getHideContent
import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.core.business.user.User

/**
 * The messages list must be non-empty; first() and last() throw otherwise.
 */
data class ChatMessageItem(val messages: List<ChatMessage>) : ChatItem {
    override val id: String = "message{${messages.first().messageId}}"

    override val timestamp: Long
        get() = messages.first().sortTimestamp

    override val timestampLast: Long
        get() = messages.last().sortTimestamp

    override val senderUser: User?
        get() = messages.first().sender

    override val senderUserId: String?
        get() = super.senderUserId

    /**
     * Computed once at construction, from the first message only.
     */
    val hideContent = messages.first().getHideContent()

    fun contains(messageId: String) = messages.any { it.messageId == messageId }

    companion object
    {
        const val MergedMatchResultsId = "MergedMatchResults"
    }
}
