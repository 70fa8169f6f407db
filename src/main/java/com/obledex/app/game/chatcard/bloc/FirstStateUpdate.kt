package com.obledex.app.game.chatcard.bloc

import com.obledex.app.chat.bloc.ChatState

private class FirstStateUpdate(
    private val state: ChatState.Loaded,
) {

    suspend operator fun invoke(
        loaded: ChatCardState.Loaded,
    ): ChatCardState {
        // Only chat is replaced; every other field of the loaded state is kept.
        return loaded.copy(chat = state)
    }
}
