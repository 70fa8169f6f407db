/*
 * Chat item holding a user, with fixed id, no sender, zero timestamp.
 */
package com.obledex.app.chat.model

import com.obledex.app.core.business.user.User

data class ChatLanguageItem(
    val user: User,
) : ChatItem {
    override val id = "chat_language"
    override val senderUserId: String? = null
    override val timestamp: Long = 0L
}
