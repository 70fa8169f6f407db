/*
 * Adapts onEvent into a no-argument action that emits AccountEditEvent.Logout each time it is
 * invoked.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent

fun interface LogoutAction : () -> Unit

class LogoutActionImpl(
    private val onEvent: (AccountEditEvent) -> Unit,
) : LogoutAction {

    override fun invoke() {
        onEvent(AccountEditEvent.Logout)
    }
}
