/*
 * Wraps each new password string in AccountEditEvent.PasswordChanged and sends it to the given
 * event handler.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent

internal class PasswordChangedHandler(
    private val onEvent: (AccountEditEvent) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) = onEvent(AccountEditEvent.PasswordChanged(value))
}
