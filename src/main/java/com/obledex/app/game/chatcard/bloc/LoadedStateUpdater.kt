package com.obledex.app.game.chatcard.bloc

// Applies the update only when the current state is loaded.
private class LoadedStateUpdater(
    private val update: suspend (ChatCardState.Loaded) -> ChatCardState,
) : suspend (ChatCardState?) -> ChatCardState? {

    override suspend operator fun invoke(
        state: ChatCardState?
    ): ChatCardState? = when (state) {
        is ChatCardState.Loaded -> update(state)
        else -> null
    }
}
