/*
 * Lifts a Loaded-state callback to any ChatState, yielding null and skipping the callback
 * otherwise.
 */
package com.obledex.app.chat.bloc

class OnEventUpdateStateOf(private val callback: suspend (ChatState.Loaded) -> ChatState) :
    suspend (ChatState) -> ChatState? {
    override suspend fun invoke(state: ChatState): ChatState? = (state as? ChatState.Loaded)?.let { callback(it) }
}
