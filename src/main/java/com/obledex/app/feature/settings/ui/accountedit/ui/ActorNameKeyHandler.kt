/*
 * A key handler that consumes nothing: every event returns false.
 */
package com.obledex.app.feature.settings.ui.accountedit.ui

import androidx.compose.ui.input.key.KeyEvent

internal object ActorNameKeyHandler : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean = false
}
