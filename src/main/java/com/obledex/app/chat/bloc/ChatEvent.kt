/*
 * Declares every chat event as a subclass of one sealed class, each carrying only the data for its
 * action. Most are plain data holders, while UpdateState instead carries a suspending function
 * that turns one ChatState into the next.
 */
package com.obledex.app.chat.bloc

import androidx.compose.ui.text.input.TextFieldValue

import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.chat.model.ChatConfig
import com.obledex.app.chat.model.ChatItem
import com.obledex.app.chat.model.UserSuggestion
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.IdUtils

/**
 * Being sealed, a `when` over ChatEvent can cover every subclass without an else branch.
 */
sealed class ChatEvent {

    data class Load(val chatId: ChatId, val chatConfig: ChatConfig) : ChatEvent()

    /**
     * The callback runs with a ChatState as receiver and returns the replacement state. Equality
     * compares the lambda reference, so two instances built from different lambdas are never
     * equal.
     */
    data class UpdateState(override val callback: suspend ChatState.() -> ChatState) : ChatEvent(),
        UpdateStateEvent<ChatState> {
        /**
         * Returns a fixed name so that printing the event does not show the lambda's default
         * string.
         */
        override fun toString(): String = "UpdateState"
    }

    /**
     * updateIsLoadingOlderMessages defaults to false, so callers must opt in to touching that
     * flag.
     */
    data class MessagesReceived(
        val chatMessages: List<ChatMessage>,
        val updateIsLoadingOlderMessages: Boolean = false
    ) : ChatEvent()

    data class AddItems(val items: List<ChatItem>) : ChatEvent()

    data class RemoveItems(val ids: List<String>) : ChatEvent()

    data class UserSuggestionClicked(
        val suggestion: UserSuggestion
    ) : ChatEvent()

    data object RemoveUserSuggestions : ChatEvent()

    data class MessageTextUpdated(
        val value: TextFieldValue
    ) : ChatEvent()

    /**
     * The default id is generated anew for each instance, so two sends of the same text differ
     * unless an id is passed in.
     */
    data class SendMessage(
        val text: String,
        val messageId: String = IdUtils.createChatMessageId()
    ) : ChatEvent()

    data class AddMessageReaction(val messageId: String, val reaction: String) : ChatEvent()

    data class RemoveMessageReaction(val messageId: String, val reaction: String) : ChatEvent()

    data class DeleteMessage(val messageId: String) : ChatEvent()

    data class ShowMessageReactions(val message: ChatMessage) : ChatEvent()

    data class SelectMessageReaction(val messageId: String) : ChatEvent()

    data object RemoveAttachment : ChatEvent()

    data class LoadOlderMessages(val timestamp: Long) : ChatEvent()

    data class AddUserReference(
        val referenceIndex: Int,
        val user: User
    ) : ChatEvent()

    /**
     * chatId may be left null.
     */
    data class AcknowledgeMessages(val chatId: ChatId? = null) : ChatEvent()

    data class MessagesAcknowledged(val chat: Chat) : ChatEvent()

    data class ChatUpdated(val chat: Chat): ChatEvent()

    data class MatchOfferClicked(val matchOfferId: String) : ChatEvent()
    /**
     * jewelPrice is optional and defaults to null.
     */
    data class OfferMatch(
        val matchOffer: MatchOffer,
        val gamePackage: GamePackage,
        val jewelPrice: Int? = null
    ) : ChatEvent()

    data class GameIconClicked(val gamePackage: GamePackage) : ChatEvent()

    data class AvatarClicked(val userId: String) : ChatEvent()

    data object DeleteChatHistory : ChatEvent()

    data class UrlClicked(val url: String) : ChatEvent()
}
