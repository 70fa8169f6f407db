package com.obledex.app.game.chatcard.bloc

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.game.chatcard.model.ChatCardPlayer

sealed class ChatCardEvent {

    /**
     * Carries a suspending function that maps the current state to the next one.
     */
    data class UpdateState(override val callback: suspend (ChatCardState) -> ChatCardState?) : ChatCardEvent(), UpdateStateEvent<ChatCardState> {
        /**
         * Fixed text, since the generated form would print the callback lambda.
         */
        override fun toString() = "UpdateState"
    }
    object GoBack: ChatCardEvent()
    data class HandleChatEvent(val chatEvent: ChatEvent): ChatCardEvent()
    data class PlayerClicked(val player: ChatCardPlayer): ChatCardEvent()
}
