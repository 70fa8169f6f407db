/*
 * Draws the username field of the account-edit list from a loaded state, passing along the state's
 * username and its validation, and sending each text change as AccountEditEvent.UsernameChanged.
 * When the field gains focus, a coroutine in the caller's scope waits and then scrolls the
 * caller's list, while a Tab key press is intercepted to move focus down through the caller's
 * focus manager.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.unit.dp

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

internal class LoadedNameItem(
    private val state: AccountEditState.Loaded,
    private val onEvent: (AccountEditEvent) -> Unit,
    private val scope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val focusManager: FocusManager
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ActorName(
            name = state.username,
            nameValidation = state.usernameValidation,
            onNameChanged = { value ->
                onEvent(AccountEditEvent.UsernameChanged(value))
            },
            modifier = Modifier
                .fillParentMaxWidth()
                .padding(top = 15.dp),
            onFocusChanged = { focusState ->
                if (focusState.hasFocus) {
                    // Only gaining focus triggers this; launching in the caller's scope lets the
                    // callback return at once, and each focus gain starts a new coroutine without
                    // cancelling earlier ones.
                    scope.launch {
                        delay(500.milliseconds)
                        // After the 500 ms wait, animates the list so that item index 1 becomes
                        // the first visible item.
                        lazyListState.animateScrollToItem(1)
                    }
                }
            },
            onPreviewKeyEvent = { keyEvent ->
                if (keyEvent.key == Key.Tab) {
                    focusManager.moveFocus(FocusDirection.Down)
                    // Returning true consumes Tab in the preview pass, so the field never receives
                    // it.
                    true
                } else {
                    // Other keys return false and reach the field unchanged.
                    false
                }
            }
        )
    }
}
