/*
 * Zero-argument callback that sends AccountEditEvent.CloseClicked to the given event handler each
 * time it runs.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent

internal class CloseClickedAction(
    private val onEvent: (AccountEditEvent) -> Unit
) : () -> Unit {
    override fun invoke() = onEvent(AccountEditEvent.CloseClicked)
}
