package com.obledex.app.chat.model

import com.obledex.app.core.business.user.User

sealed interface ChatItem {
    val id: String
    val timestamp: Long
    /**
     * Defaults to timestamp; items spanning several entries override it with their last.
     */
    val timestampLast: Long
        get() = timestamp
    val senderUserId: String?
        get() = senderUser?.userId
    /**
     * Null for items that no user sent.
     */
    val senderUser: User?
        get() = null
}
