package com.obledex.app.feature.user.chat.bloc

import kotlinx.coroutines.flow.FlowCollector

// Passes on only loaded user chat states.
internal class UserChatLoadedCollector<T>(
    private val downstream: FlowCollector<UserChatState.Loaded>,
) : FlowCollector<T> {
    /**
     * Any value that is not UserChatState.Loaded is dropped without emitting anything.
     */
    override suspend fun emit(value: T) {
        if (value is UserChatState.Loaded) downstream.emit(value)
    }
}
