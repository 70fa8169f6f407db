/*
 * Makes Tab move focus to the next element below, consuming both its press and release so that no
 * other handler receives the Tab key.
 */
package com.obledex.app.feature.settings.ui.accountedit.ui

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TabMovesFocusDownKeyHandler(
    private val focusManager: FocusManager,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.key == Key.Tab) {
            // Moving focus only on KeyDown shifts it once per press.
            if (event.type == KeyEventType.KeyDown) focusManager.moveFocus(FocusDirection.Down)
            true
        } else {
            false
        }
}
