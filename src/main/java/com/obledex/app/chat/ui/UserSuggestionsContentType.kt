/*
 * Maps a suggestion list index to a content type, which is null for every index.
 */
package com.obledex.app.chat.ui

import com.obledex.app.chat.model.UserSuggestion

internal class UserSuggestionsContentType(
    private val items: List<UserSuggestion>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }

}
