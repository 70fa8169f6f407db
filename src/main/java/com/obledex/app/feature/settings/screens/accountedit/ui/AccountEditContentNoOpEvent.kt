/*
 * Event callback that accepts any AccountEditEvent and discards it without side effects.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent

internal data object AccountEditContentNoOpEvent : (AccountEditEvent) -> Unit {
    override fun invoke(p1: AccountEditEvent) = Unit
}
