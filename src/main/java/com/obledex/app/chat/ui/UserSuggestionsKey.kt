/*
 * Maps a suggestion list index to a key by passing the index and its item to the supplied key
 * function.
 */
package com.obledex.app.chat.ui

import com.obledex.app.chat.model.UserSuggestion

internal class UserSuggestionsKey(
    private val key: (Int, UserSuggestion) -> Any,
    private val items: List<UserSuggestion>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
