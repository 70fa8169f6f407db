package com.obledex.app.feature.user.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import kotlinx.coroutines.flow.FlowCollector

internal class LoadedStateCollector(private val bloc: UserChatBloc) : FlowCollector<ChatState.Loaded> {

    /**
     * A null from mapUpdateStateEvent ends this collection with IllegalArgumentException instead
     * of silently dropping the update.
     */
    override suspend fun emit(value: ChatState.Loaded) {
        // Only a loaded user chat state takes the new chat state; other states yield no update
        bloc.add(bloc.mapUpdateStateEvent { state ->
            when (state) {
                is UserChatState.Loaded -> state.copy(chat = value)
                else -> null
            }
        } ?: throw IllegalArgumentException("no update state event defined"))
    }
}
