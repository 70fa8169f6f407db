/*
 * Builds the password list item. ActorPassword shows the Loaded state's password and validation
 * and reports edits through a handler built from the event callback. On focus it scrolls the list
 * on the captured CoroutineScope with no delay first, and it treats the Enter key as a save
 * shortcut.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadedPasswordItem(
    private val state: AccountEditState.Loaded,
    private val onEvent: (AccountEditEvent) -> Unit,
    private val scope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val keyboardController: SoftwareKeyboardController?
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) = with(scope) {
        val password = state.password
        val passwordValidation = state.passwordValidation
        // Keyed on onEvent, so the same handler is reused across recompositions until the callback
        // itself changes.
        val onChange = remember(onEvent) { passwordChangeHandler(onEvent) }
        ActorPassword(
            password = password,
            validationResult = passwordValidation,
            onChange = onChange,
            modifier = Modifier
                .fillParentMaxWidth()
                .padding(top = 15.dp),
            onFocusChanged = {
                if (it.hasFocus) {
                    // Qualified because invoke's parameter named scope shadows the CoroutineScope
                    // property.
                    this@LoadedPasswordItem.scope.launch {
                        lazyListState.animateScrollToItem(3)
                    }
                }
            },
            onKeyUp = {
                // Enter saves when allowed and is always consumed
                if (it.key == Key.Enter) {
                    // With saving disabled, Enter does nothing but is still consumed; after a
                    // save, the keyboard is hidden only if a controller exists.
                    if (state.isSaveEnabled) {
                        onEvent(AccountEditEvent.Save)
                        keyboardController?.hide()
                    }
                    // Returning true marks the key event as handled; every other key falls through
                    // to false and is not consumed.
                    return@ActorPassword true
                }
                false
            }
        )
    }
}
