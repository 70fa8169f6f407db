/*
 * Applies the updater to a Loaded state; any other state yields null.
 */
package com.obledex.app.chat.bloc

private suspend fun updateLoadedStateForNine(
    state: ChatState?,
    updater: suspend ChatState.Loaded.() -> ChatState?
): ChatState? {
    return (state as? ChatState.Loaded)?.updater()
}
