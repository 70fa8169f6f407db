package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.runtime.MutableState

class ActorPasswordVisibilityToggle(
    private val showPassword: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Each call flips the flag: false becomes true, and true becomes false.
        showPassword.value = !showPassword.value
    }
}
