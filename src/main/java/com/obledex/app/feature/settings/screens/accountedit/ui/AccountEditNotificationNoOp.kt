/*
 * Function object that ignores every AccountEditEvent it receives, returning Unit with no effect.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent

internal data object AccountEditNotificationNoOp : (AccountEditEvent) -> Unit {
    override fun invoke(p1: AccountEditEvent) = Unit
}
