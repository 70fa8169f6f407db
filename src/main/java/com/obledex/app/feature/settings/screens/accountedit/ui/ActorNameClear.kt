/*
 * Empties the name field state first and then passes an empty string to onUsernameChanged.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

class ActorNameClear(
    private val textFieldValue: MutableState<TextFieldValue>,
    private val onUsernameChanged: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        textFieldValue.value = TextFieldValue()
        onUsernameChanged("")
    }
}
