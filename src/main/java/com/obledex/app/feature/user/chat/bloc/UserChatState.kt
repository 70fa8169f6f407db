/*
 * Represents the states of a chat between the actor and another user as a closed set of four
 * cases. The shared abstract properties let callers read userId, user and onlineStatus without
 * checking which case they hold.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User

/**
 * State of the chat the actor has with another user.
 */
sealed class UserChatState {
    abstract val userId: String
    abstract val user: User?
    abstract val onlineStatus: Map<String, OnlineStatus>

    /**
     * A bare Loading(userId) is valid, since user and status default to null and empty.
     */
    data class Loading(
        override val userId: String,
        override val user: User? = null,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
    ) : UserChatState()

    data class UserNotFound(
        override val userId: String,
    ) : UserChatState() {
        override val user: User? = null
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap()
    }

    /**
     * Only this state guarantees a non-null user. Both counts default to zero.
     */
    data class Loaded(
        override val userId: String,
        override val user: User,
        override val onlineStatus: Map<String, OnlineStatus>,
        val actor: User,
        val chat: ChatState.Loaded,
        val activeMatchCount: Int = 0,
        val actorIsActiveCount: Int = 0,
    ) : UserChatState()

    /**
     * The other user may be null here, and the relationship may be null too.
     */
    data class Disabled(
        override val userId: String,
        val actor: User,
        override val user: User?,
        val relationship: Relationship?,
    ) : UserChatState() {
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap()
    }
}
