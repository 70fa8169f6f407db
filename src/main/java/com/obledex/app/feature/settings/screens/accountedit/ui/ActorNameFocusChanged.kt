package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.ui.focus.FocusState

/**
 * A single shared focus-change callback that takes no action on any focus state.
 */
object ActorNameFocusChanged : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
    }
}
