/*
 * Renders one row of the user suggestion list by index. Tapping the row passes the shared message
 * text state, the suggestion's user and the event callback to addUserReference.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.model.UserSuggestion

internal class UserSuggestionItem(
    private val items: List<UserSuggestion>,
    private val messageState: MutableState<TextFieldValue>,
    private val onEvent: (ChatEvent) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // The click lambda is remembered against the state, item and callback, so it is rebuilt
        // only when one of these changes.
        val onMemberClick = remember(messageState, item, onEvent) {
            {
                addUserReference(messageState, item.user, onEvent)
            }
        }
        UserSuggestion(item, Modifier, onClick = onMemberClick)
    }
}
