/*
 * Calls the wrapped callback only for a ChatState.Loaded state; any other state returns null
 * without calling it.
 */
package com.obledex.app.chat.bloc

internal class LoadedChatStateUpdater(
    private val callback: suspend (ChatState.Loaded) -> ChatState?,
) : suspend (ChatState) -> ChatState? {
    override suspend fun invoke(state: ChatState): ChatState? {
        val loadedState = state as? ChatState.Loaded
        return loadedState?.let { callback(loadedState) }
    }
}
