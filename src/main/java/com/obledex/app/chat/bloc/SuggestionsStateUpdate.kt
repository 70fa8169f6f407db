/*
 * Returns a copy of the loaded chat state whose userSuggestions are replaced by the list given at
 * construction.
 */
package com.obledex.app.chat.bloc

import com.obledex.app.chat.model.UserSuggestion

private class SuggestionsStateUpdate(
    private val suggestions: List<UserSuggestion>
) : suspend (ChatState.Loaded) -> ChatState {
    override suspend operator fun invoke(state: ChatState.Loaded): ChatState {
        return state.copy(userSuggestions = suggestions)
    }
}
