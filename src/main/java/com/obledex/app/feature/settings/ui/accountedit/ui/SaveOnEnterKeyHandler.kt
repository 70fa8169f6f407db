/*
 * Turns an Enter key release into a save event and hides the soft keyboard, but only while the
 * loaded state has saving enabled.
 */
package com.obledex.app.feature.settings.ui.accountedit.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

internal class SaveOnEnterKeyHandler(
    private val state: AccountEditState.Loaded,
    private val onEvent: (AccountEditEvent) -> Unit,
    private val keyboardController: SoftwareKeyboardController?,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.key == Key.Enter) {
            // Enter is consumed on press and release even when saving is off, so it reaches no
            // other handler; acting only on KeyUp sends one save per press.
            if (state.isSaveEnabled && event.type == KeyEventType.KeyUp) {
                onEvent(AccountEditEvent.Save)
                keyboardController?.hide()
            }
            true
        } else {
            false
        }
}
