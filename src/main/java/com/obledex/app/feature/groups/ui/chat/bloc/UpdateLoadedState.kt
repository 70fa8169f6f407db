package com.obledex.app.feature.groups.ui.chat.bloc

// Applies the callback only when the current state is Loaded; otherwise yields null.
internal suspend fun GroupChatBloc.updateLoadedState(
    state: Any?,
    callback: suspend (GroupChatState.Loaded) -> GroupChatState
): GroupChatState? =
    (state as? GroupChatState.Loaded)?.let { callback(it) }
