package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.ui.input.key.KeyEvent

object ActorNameKeyHandler : (KeyEvent) -> Boolean {
    /**
     * Returns false for every key, so Compose never treats the event as consumed and lets it
     * propagate.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean = false
}
