/*
 * Save action that sends AccountEditEvent.Save first, then hides the software keyboard and clears
 * focus.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent

internal class SaveAction(
    private val onEvent: (AccountEditEvent) -> Unit,
    private val softwareKeyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() {
        onEvent(AccountEditEvent.Save)

        // The keyboard controller may be null, in which case hiding is skipped but focus is still
        // cleared.
        softwareKeyboardController?.hide()
        focusManager.clearFocus()
    }
}
