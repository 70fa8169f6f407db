/*
 * Wraps a ChatCardBloc built from the game context and exposes the chat's unread-state and
 * new-message flows from that bloc, while `container` keeps no value of its own and reads and
 * writes the bloc's container directly.
 */
package com.obledex.app.game.chatcard.viewmodel

import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel
import com.obledex.app.game.chatcard.bloc.ChatCardBloc
import com.obledex.app.game.chatcard.bloc.ChatCardEvent
import com.obledex.app.game.chatcard.bloc.ChatCardState
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent

class ChatCardViewModel(
        private val gameContext: GameContext) : BlocViewModel<ChatCardState, ChatCardEvent>, KoinComponent, CardModel {

    override val bloc = ChatCardBloc(gameContext);

    val unreadMessages: Flow<Boolean> = bloc.chat.unreadMessages

    val newMessage: Flow<ChatMessage> = bloc.chat.newMessage

    var container: CardContainerViewModel?
        get() = bloc.container
        set(value) {
            bloc.container = value
        }
}
