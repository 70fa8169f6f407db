/*
 * Resets a text field to an empty TextFieldValue and then reports the empty email as an
 * EmailChanged event.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent

class ActorEmailClear(
    private val textFieldValue: MutableState<TextFieldValue>,
    private val onEvent: (AccountEditEvent) -> Unit
) : () -> Unit {
    override fun invoke() {
        textFieldValue.value = TextFieldValue()
        // Runs after the local reset, so the field and the event receiver agree on the empty
        // value.
        onEvent(AccountEditEvent.EmailChanged(""))
    }
}
