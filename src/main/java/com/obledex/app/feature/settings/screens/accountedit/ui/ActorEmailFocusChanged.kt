package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.ui.focus.FocusState

/**
 * A single shared focus-change callback that ignores the focus state it receives.
 */
object ActorEmailFocusChanged : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
    }
}
