/*
 * Chat screen states: loading, disabled, or loaded with items and composer input, from which
 * Loaded derives its unread flag and first unread item.
 */
package com.obledex.app.chat.bloc

import androidx.compose.ui.text.input.TextFieldValue
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.chat.model.ChatConfig
import com.obledex.app.chat.model.ChatItem
import com.obledex.app.chat.model.UserSuggestion
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessagePayload.Attachment
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User

sealed class ChatState {

    data object Loading : ChatState()

    /**
     * Holds the chat id and users but no items; other and relationship may be null.
     */
    data class Disabled(
        val chatId: ChatId,
        val actor: User,
        val other: User?,
        val relationship: Relationship?
    ) : ChatState()

    /**
     * Defaults give an empty text field, an empty Text payload and no suggestions, removed
     * attachment or pending action.
     */
    data class Loaded(
        val chatId: ChatId,
        val chat: Chat,
        val chatConfig: ChatConfig,
        val actor: User,
        val items: List<ChatItem>,
        val messageText: TextFieldValue = TextFieldValue(),
        val payload: ChatMessagePayload = ChatMessagePayload.Text(),
        val userSuggestions: List<UserSuggestion>? = null,
        val removedAttachment: Attachment? = null,
        val loadOlderMessages: Long? = null,
        val isLoadingOlderMessages: Boolean = false,
        val actorAction: ActorAction? = null,
        val chatPartner: User? = null,
        val taggableUsers: List<User> = emptyList(),
        val withFirstTimeUserActions: Boolean = false
    ) : ChatState() {

        val hasUnreadMessages: Boolean
            get() = chat.hasUnreadMessages

        /**
         * Id of the first item sent by someone else after the chat was last read.
         */
        val unreadId: String?
            get() {
                // With no read time, 0 makes every item with a later timestamp a candidate.
                val readTime = chat.readTime?.time ?: 0L
                // Takes the first match in list order: with readTime 100 and items at 90 from
                // another user, 120 from the actor and 150 from another user, the id of the 150
                // item is returned.
                return items.firstOrNull { it.timestamp > readTime && it.senderUserId != actor.userId }?.id
            }
    }

    sealed class ActorAction {
        data class MatchOfferBusy(val matchOfferId: String) : ActorAction()
    }
}
