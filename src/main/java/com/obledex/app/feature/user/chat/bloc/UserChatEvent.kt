/*
 * Defines the events the user chat bloc handles: navigation requests, wrapped shared chat events,
 * and state updates given as a suspend callback returning the new state.
 */
package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.core.bloc.UpdateStateEvent

sealed class UserChatEvent {

    object HandleBack : UserChatEvent()

    object GoBack : UserChatEvent()

    object GotoProfile : UserChatEvent()

    object ShowOpenGames : UserChatEvent()

    data class HandleChatEvent(val chatEvent: ChatEvent) : UserChatEvent()

    data class UpdateState(override val callback: suspend (UserChatState) -> UserChatState?) : UserChatEvent(), UpdateStateEvent<UserChatState> {
        /**
         * A fixed name keeps the lambda out of the string form.
         */
        override fun toString() = "UpdateState"
    }

}
