/*
 * Chooses the chat card state after a match change. With no disabled-chat value the card becomes
 * Invalid. Otherwise the chat's messages are acknowledged, and the card becomes Disabled, carrying
 * the other user and relationship taken from that value.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.user.User
import com.obledex.app.game.chatcard.model.ChatCardPlayer

class OnMatchChangedChatState internal constructor(
    private val chatDisabled: ChatState.Disabled?,
    private val matchContext: MatchContext,
    private val players: List<ChatCardPlayer>,
    private val actor: User,
    private val bloc: ChatCardBloc,
    private val chatId: ChatId?,
) {

    suspend operator fun invoke(
        state: ChatCardState,
    ): ChatCardState {
        return if (chatDisabled == null) {
            ChatCardState.Invalid(
                matchContext,
                players,
                actor = actor
            )
        } else {
            // Acknowledgement happens before the Disabled state is returned; a null chatId is
            // passed through unchanged.
            bloc.chat.handleEvent(ChatEvent.AcknowledgeMessages(chatId))
            ChatCardState.Disabled(
                matchContext, players, actor = actor,
                user = chatDisabled.other,
                relationship = chatDisabled.relationship
            )
        }
    }
}
