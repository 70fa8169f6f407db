package com.obledex.app.game.chatcard.bloc

import com.obledex.app.chat.bloc.ChatState

private class FirstStateUpdate(
    private val state: ChatState.Loaded,
) {

    suspend operator fun invoke(
        loaded: ChatCardState.Loaded,
    ): ChatCardState {
        // Only first is replaced; every other field of the loaded state is kept.
        return loaded.copy(first = state)
    }
}
