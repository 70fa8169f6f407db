package com.obledex.app.core.business.chat

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class Chat(
    val chatId: ChatId,
    val creationDate: Date? = null,
    val fedTime: Date? = null,
    val updateTime: Date? = null,
    val readTime: Date? = null,
    val lastMessage: ChatMessage? = null,
    val currentMessageText: String = "",
    val lastActorMessageId: String? = null,
    val firstMessageId: String? = null,
    val firstMessageFedTime: Date? = null
) {
    /**
     * A null time counts as 0, so once fedTime is set, a chat never read has unread messages.
     */
    val hasUnreadMessages: Boolean
        get() = (fedTime?.time ?: 0L) > (readTime?.time ?: 0L)
    val hasUpdatedMessages: Boolean
        get() = (updateTime?.time ?: 0L) > (readTime?.time ?: 0L)
}
