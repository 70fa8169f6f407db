/*
 * Runs the updater only on a Loaded state; otherwise returns null.
 */
package com.obledex.app.chat.bloc

private suspend fun updateLoadedStateForLambda(
    state: ChatState?,
    updater: suspend ChatState.Loaded.() -> ChatState?
): ChatState? {
    return (state as? ChatState.Loaded)?.updater()
}
