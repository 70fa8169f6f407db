/*
 * Adapts a Loaded-only callback to any ChatState, returning null without calling it for other
 * states.
 */
package com.obledex.app.chat.bloc

class LoadUpdateStateOf(private val callback: suspend (ChatState.Loaded) -> ChatState) :
    suspend (ChatState) -> ChatState? {

    override suspend fun invoke(state: ChatState): ChatState? = (state as? ChatState.Loaded)?.let { callback(it) }

}
